/*
 * Displays time models as cards in a RecyclerView, showing the one tapped card in the highlight
 * colours and all others in the default ones. The selected index is kept in the adapter and starts
 * at -1, so nothing is selected at first. A tap rebinds every row.
 */
package com.elmemex.starfil.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.starfil.R;
import com.elmemex.starfil.model.TimeModel;

import java.util.ArrayList;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {

    Context context;
    ArrayList<TimeModel> models;
    int selectedPos = -1;

    public TimeAdapter(Context context, ArrayList<TimeModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TimeModel model = models.get(position);
        holder.txt_Time.setText(model.getTxt_Time());

        // Each branch sets both the card colour and the text colour, so a recycled holder never
        // keeps the previous selection's colours.
        if( selectedPos == position){
            holder.time_CardView.setCardBackgroundColor(Color.parseColor("#df3030"));
            holder.txt_Time.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            holder.time_CardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            holder.txt_Time.setTextColor(Color.parseColor("#10242c"));
        }


        // Attached to the card view, with position captured at bind time. notifyDataSetChanged
        // recolours the old and new selection in one pass.
        holder.time_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        CardView time_CardView;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_Time = itemView.findViewById(R.id.txt_Time);
            time_CardView = itemView.findViewById(R.id.time_CardView);
        }
    }
}
