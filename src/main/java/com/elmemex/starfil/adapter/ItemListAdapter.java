/*
 * Binds NewItemModel entries to itemlist2_detail rows. Three text fields are always filled, and a
 * fourth is shown only when its text is non-empty. The row icon is picked by comparing the item ID
 * against WEBDefine constants. A tap stores the row's position and redraws the whole list, so
 * after a tap the tapped row has the red border and every other row the white one.
 */
package com.elmemex.starfil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

/**
 * Shows items with an icon chosen by item ID and highlights one tapped row at a time, tracked by
 * selectedPos.
 */
public class ItemListAdapter  extends RecyclerView.Adapter<ItemListAdapter.ViewHolder>{

    Context context;
    ArrayList<NewItemModel> models;
    /**
     * No row has position -1, so until the first tap every row gets the white border.
     */
    int selectedPos = -1;
    private TextView txt_sub1Txt, txt_sub2Txt, txt_mlTxt;
    private ImageView img_itemImg;

    public ItemListAdapter(Context context, ArrayList<NewItemModel> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.itemlist2_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final  NewItemModel model = models.get(position);
        holder.txt_sub1Txt.setText(model.gettxt_Sub1());
        holder.txt_sub2Txt.setText(model.gettxt_Sub2());
        // The field names are shifted: Sub3 text goes into txt_ml, and Sub4 text goes into
        // txt_sub3Txt below.
        holder.txt_ml.setText(model.gettxt_Sub3());
        // GONE hides the view and gives up its space. VISIBLE is set again in the else branch
        // because a recycled holder may arrive with the view already hidden. gettxt_Sub4 must not
        // return null, since length() is called on it.
        if (model.gettxt_Sub4().length() == 0){
            holder.txt_sub3Txt.setVisibility(View.GONE);
        }else {
            holder.txt_sub3Txt.setVisibility(View.VISIBLE);
            holder.txt_sub3Txt.setText(model.gettxt_Sub4());
        }

        // The chain stops at the first equal ID. Several IDs share an icon: items 00 to 02 use
        // icon101, items 04 to 06 use icon103, and storage 05 and 06 both use icon36.
        if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_00_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon101));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_01_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon101));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_02_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon101));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_03_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon102));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_04_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon103));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_05_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon103));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_06_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon103));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_01_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon32));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_02_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon33));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_03_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon34));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_04_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon35));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_05_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon36));
        } else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_06_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon36));
        }



        // Both branches set a background, so a recycled holder never keeps the border from its
        // previous row.
        if(selectedPos == position){
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_red_cure_border);
        }
        else {
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_white_cure_border);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with row 2 selected, tapping row 5 sets selectedPos to 5.
                // notifyDataSetChanged then rebinds the rows, so row 2 turns white and row 5 red.
                selectedPos = position;
                notifyDataSetChanged();
            }
        });
    }



    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Holds the views looked up once per inflated row. sanitizer_cardView carries the selection
     * border.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_sub1Txt, txt_sub2Txt, txt_sub3Txt, txt_ml;
        ImageView img_itemImg;
        CardView sanitizer_cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_sub1Txt = itemView.findViewById(R.id.txt_sub1);
            txt_sub2Txt = itemView.findViewById(R.id.txt_sub2);
            txt_sub3Txt = itemView.findViewById(R.id.txt_sub3);
            txt_ml = itemView.findViewById(R.id.txt_ml);
            img_itemImg = itemView.findViewById(R.id.img_item);
            sanitizer_cardView = itemView.findViewById(R.id.sanitizer_cardView);
        }
    }
}
