/*
 * Shows time models as selectable cards in a RecyclerView. The one tapped card gets a red border
 * and the rest a white one. Selection is kept as one adapter-wide position, and every tap rebinds
 * all rows.
 */
package com.elmemex.starfil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.starfil.R;
import com.elmemex.starfil.model.TimeModel;

import java.util.ArrayList;

public class SanitizerAdapter extends RecyclerView.Adapter<SanitizerAdapter.ViewHolder> {

    Context context;
    ArrayList<TimeModel> models;
    private TextView txt_sub1Txt;
    private TextView txt_sub2Txt;
    private TextView txt_mlTxt;
    private ImageView img_itemImg;
    int selectedPos = -1;

    public SanitizerAdapter(Context context, ArrayList<TimeModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new view's widgets are also stored in the adapter's fields, which every inflation
        // overwrites, so they refer to the most recently created row. txt_sub1 gets its fixed text
        // only here, never on rebinding.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sanitizer, parent, false);
        txt_sub1Txt = view.findViewById(R.id.txt_sub1);
        txt_sub2Txt = view.findViewById(R.id.txt_sub2);
        txt_mlTxt = view.findViewById(R.id.txt_ml);
        img_itemImg = view.findViewById(R.id.img_item);
        txt_sub1Txt.setText("1111");

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TimeModel model = models.get(position);
        // The holder maps the time to the view with id txt_ml.
        holder.txt_Time.setText(model.getTxt_Time());
        // selectedPos starts at -1, which matches no position, so every card is white until one is
        // tapped.
        if( selectedPos == position){
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_red_cure_border);
        }
        else{
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_white_cure_border);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tapped position, then rebinds all rows so the red border moves from
                // the old selection to the new one.
                selectedPos = position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_Time;
        CardView sanitizer_cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_Time = itemView.findViewById(R.id.txt_ml);
            sanitizer_cardView = itemView.findViewById(R.id.sanitizer_cardView);
        }
    }
}
