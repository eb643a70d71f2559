/*
 * Binds item models to card rows in a RecyclerView. Each row shows three texts, an icon chosen
 * from the item's id, and a button whose text also comes from the model. Tapping a row records its
 * position as the single selection and rebinds every row, so only that card gets the red border.
 * Tapping the button forwards the row position, stored in the button's tag, through onClick to the
 * listener. The first constructor gives context and models but no listener, so button taps there
 * do nothing.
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

public class NewHomeAdapter extends RecyclerView.Adapter<NewHomeAdapter.ViewHolder> implements View.OnClickListener {


    Context context;
    ArrayList<NewItemModel> models = new ArrayList<>();
    private TextView txt_sub1Txt;
    private TextView txt_sub2Txt;
    private TextView txt_mlTxt;
    private ImageView img_itemImg;
    /**
     * Index of the highlighted row; -1 matches no position, so every card starts with the white
     * border.
     */
    int selectedPos = -1;

    /**
     * Typed with ItemTradeAdapter's listener interface, not the one nested here. It is null unless
     * the listener-only constructor is used.
     */
    private ItemTradeAdapter.ListBtnClickListener listBtnClickListener ;

    public NewHomeAdapter(Context context, ArrayList<NewItemModel> models) {
        this.context = context;
        this.models = models;
    }
    /**
     * This one sets only the listener; context stays unset and the list starts empty.
     */
    public NewHomeAdapter(ItemTradeAdapter.ListBtnClickListener clickListener){
        // With the list empty, getItemCount is 0, so onBindViewHolder, which needs the context for
        // drawables, is not reached.
        listBtnClickListener = clickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newitem_home, parent, false);

        return new NewHomeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        NewItemModel model = models.get(position);
        holder.txt_sub1Txt.setText(model.gettxt_Sub1());
        holder.txt_sub2Txt.setText(model.gettxt_Sub2());
        holder.txt_ml.setText(model.gettxt_Sub3());
        holder.btn_Trade.setText(model.gettxt_Sub4());

        // 버튼 클릭 시 Tag로 위치를 전달한다.
        holder.btn_Trade.setTag(position);
        // The adapter is the shared handler for every row's button, so onClick tells rows apart
        // only by the tag set above.
        holder.btn_Trade.setOnClickListener(this);

        // The item id is compared against fixed ids in order and must not be null. Some ids share
        // a drawable: DATA_ITEM_01 and 02 both use icon92, and DATA_STORAGE_05 and 06 both use
        // icon36. An unmatched id leaves the image as the layout or an earlier binding set it.
        if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_00_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon91));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_01_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon92));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_02_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon92));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_03_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon93));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_04_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon94));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_05_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon95));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_ITEM_06_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon96));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_01_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon32));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_02_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon33));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_03_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon34));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_04_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon35));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_05_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon36));
        }
        else if (model.gettxt_ItemID().equals(WEBDefine.DATA_STORAGE_06_ID)) {
            holder.img_itemImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon36));
        }



        // Both branches set the border, so a recycled holder never keeps a stale highlight.
        if( selectedPos == position){
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_red_cure_border);
        }
        else{
            holder.sanitizer_cardView.setBackgroundResource(R.drawable.rectangle_white_cure_border);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time. notifyDataSetChanged rebinds all
                // rows, so if row 2 was selected and row 5 is tapped, row 5 turns red and row 2
                // goes back to white.
                selectedPos = position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (listBtnClickListener != null) {
            listBtnClickListener.onListBtnClick((int)v.getTag()) ;
        }
    }


    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the row's views once per inflated view, so each bind only assigns values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_sub1Txt;
        TextView txt_sub2Txt;
        TextView txt_ml;
        ImageView img_itemImg;
        Button btn_Trade;
        CardView sanitizer_cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_sub1Txt = itemView.findViewById(R.id.txt_sub1);
            txt_sub2Txt = itemView.findViewById(R.id.txt_sub2);
            txt_ml = itemView.findViewById(R.id.txt_ml);
            img_itemImg = itemView.findViewById(R.id.img_item);
            btn_Trade = itemView.findViewById(R.id.btnTradeID);
            sanitizer_cardView = itemView.findViewById(R.id.sanitizer_cardView);


        }
    }
    public interface ListBtnClickListener {
        void onListBtnClick(int position) ;
    }
}
