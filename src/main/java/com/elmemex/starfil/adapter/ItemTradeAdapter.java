/*
 * Shows a list of tradeable items as cards in a RecyclerView, with one card highlightable and a
 * trade button on each. onBindViewHolder fills each card from the NewItemModel at its position,
 * picks the card's icon by matching the item ID against WEBDefine constants, and wires two click
 * paths. Tapping a card stores its position in selectedPos and rebinds every row so only that card
 * gets the red border. Tapping the trade button routes through this adapter's onClick, which reads
 * the position stored in the button's tag and passes it to the ListBtnClickListener.
 */
package com.elmemex.starfil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

public class ItemTradeAdapter extends
        RecyclerView.Adapter<ItemTradeAdapter.ViewHolder> implements View.OnClickListener {

    private ListBtnClickListener listBtnClickListener;
    /**
     * Position of the highlighted card; -1 matches no position, so every card starts with the
     * white border until a card is tapped.
     */
    int selectedPos = -1;
    Context context;
    ArrayList<NewItemModel> models;

    private TextView txt_sub1Txt;
    private TextView txt_sub2Txt;
    private TextView txt_mlTxt;
    private ImageView img_itemImg;

    /**
     * Leaves context and models unassigned, yet getItemCount and onBindViewHolder both read them,
     * so only the three-argument constructor supplies what binding needs.
     */
    public ItemTradeAdapter(ListBtnClickListener clickListener){
        this.listBtnClickListener = clickListener;
    }
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up here
     * once the adapter is notified.
     */
    public ItemTradeAdapter(Context context, ArrayList<NewItemModel> models,ListBtnClickListener clickListener){
        this.context=context;
        this.models=models;
        this.listBtnClickListener = clickListener;

    }

    /**
     * Looks up each child view once when the holder is created, so binding a recycled row skips
     * the findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_sub1Txt;
        TextView txt_sub2Txt;
        TextView txt_ml;
        ImageView img_itemImg;
        Button btn_Trade;
        CardView sanitizer_cardView;
        public ViewHolder(View v) {
            super(v);
            txt_sub1Txt=v.findViewById(R.id.txt_sub1);
            txt_sub2Txt=v.findViewById(R.id.txt_sub2);
            txt_ml=v.findViewById(R.id.txt_ml);
            img_itemImg=v.findViewById(R.id.img_item);
            btn_Trade = v.findViewById(R.id.btnTradeID);
            sanitizer_cardView=v.findViewById(R.id.sanitizer_cardView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.itemtrade2_detail, parent, false);

        return new ViewHolder(v);
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final NewItemModel model = models.get(position);
        holder.txt_sub1Txt.setText(model.gettxt_Sub1());
        holder.txt_sub2Txt.setText(model.gettxt_Sub2());
        holder.txt_ml.setText(model.gettxt_Sub3());
        holder.btn_Trade.setText(model.gettxt_Sub4());
        // The button's tag carries its row position so the shared onClick handler can tell which
        // row's button was pressed.
        holder.btn_Trade.setTag(position);
        holder.btn_Trade.setOnClickListener(this);

        // Several IDs share one drawable: items 00 to 02 all use icon101, 04 to 06 use icon103,
        // and storage 05 and 06 both use icon36. The ID must be non-null, since equals is called
        // on it. If no constant matches, the ImageView keeps the drawable it already had, which
        // for a recycled holder is the previous row's icon.
        if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_00_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon101));
        }  else if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_01_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon101));
        }  else if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_02_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon101));
        }  else if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_03_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon102));
        }  else if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_04_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon103));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_05_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon103));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_06_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon103));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_PACK_01_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pack91));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_PACK_02_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pack92));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_PACK_03_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pack93));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_01_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon32));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_02_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon33));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_03_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon34));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_04_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon35));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_05_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon36));
        } else if(model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_06_ID)){
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon36));
        }


        // Both branches set a background, so a recycled card never keeps the red border from a row
        // it showed before.
        if (selectedPos == position)
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_red_cure_border);
        else
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_white_cure_border);

        // The handler captures the position from this bind; notifyDataSetChanged rebinds all rows
        // so the old card loses its border. Example: with card 1 selected, tapping card 4 sets
        // selectedPos to 4, card 4 turns red and card 1 turns white.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPos = position;
                notifyDataSetChanged();
            }
        });
    }



    @Override
    public void onClick(View view) {
        if (this.listBtnClickListener != null) {
            this.listBtnClickListener.onListBtnClick((int) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        // Counts the full models list.
        return models.size();
    }

    /**
     * Receives the row position of a pressed trade button.
     */
    public interface ListBtnClickListener {
        void onListBtnClick(int position) ;
    }
}
