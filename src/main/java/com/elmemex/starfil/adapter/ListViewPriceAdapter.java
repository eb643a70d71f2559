/*
 * Backs a filterable ListView of four-column text rows. The addItem overloads append to a master
 * list, while getCount, getItem and getView read a second list that the inner filter swaps in.
 * Until a filter runs, both fields point at the same list, so added items show at once. After a
 * non-empty filter the displayed list is a separate copy, so new items appear only after the next
 * filtering. Row-button clicks reach onClick and are passed on to the listener as positions.
 */
package com.elmemex.starfil.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elmemex.starfil.R;

import java.util.ArrayList;

public class ListViewPriceAdapter extends BaseAdapter implements Filterable, View.OnClickListener {
    private ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>() ;
    /**
     * Starts as an alias of the master list, so the unfiltered state needs no copy; publishResults
     * replaces it with whatever list the filter produced.
     */
    private ArrayList<ListViewItem> filteredItemList = listViewItemList ;
    /**
     * Created lazily by getFilter and then reused, so every getFilter call returns the same filter
     * instance.
     */
    Filter listFilter ;

    private ListBtnClickListener listBtnClickListener ;

    public interface ListBtnClickListener {
        void onListBtnClick(int position) ;
    }

    public ListViewPriceAdapter(ListBtnClickListener clickListener) {
        listBtnClickListener = clickListener ;
    }

    @Override
    public int getCount() {
        return filteredItemList.size() ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // "listview_price" Layout을 inflate하여 아이템 View 획득.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call, so the status styling below never needs undoing.
        // attachToRoot is false because the ListView attaches the row itself.
        View itemLayout = inflater.inflate(R.layout.listview_price, parent, false);

        // 화면에 표시될 View(Layout이 inflate된)으로부터 위젯에 대한 참조 획득
        TextView textView1 = itemLayout.findViewById(R.id.textView1) ;
        TextView textView2 = itemLayout.findViewById(R.id.textView2) ;
        TextView textView3 = itemLayout.findViewById(R.id.textView3) ;
        TextView textView4 = itemLayout.findViewById(R.id.textView4) ;

        // Position indexes the filtered list, which is the list getCount reports, not the master
        // list.
        ListViewItem listViewItem = filteredItemList.get(position);

        // Status 1 turns all four cells white-on-black and centred; any other value keeps the
        // layout's own styling.
        if (listViewItem.getSlSts() == 1 ) {
            textView1.setTextColor(Color.WHITE) ;
            textView1.setBackgroundColor(Color.BLACK) ;
            textView1.setGravity(Gravity.CENTER) ;
            textView2.setTextColor(Color.WHITE) ;
            textView2.setBackgroundColor(Color.BLACK) ;
            textView2.setGravity(Gravity.CENTER) ;
            textView3.setTextColor(Color.WHITE) ;
            textView3.setBackgroundColor(Color.BLACK) ;
            textView3.setGravity(Gravity.CENTER) ;
            textView4.setTextColor(Color.WHITE) ;
            textView4.setBackgroundColor(Color.BLACK) ;
            textView4.setGravity(Gravity.CENTER) ;
        }
        
        // 아이템 내 각 위젯에 데이터 반영
        textView1.setText(listViewItem.getTitle()) ;
        textView2.setText(listViewItem.getDesc()) ;
        textView3.setText(listViewItem.getDesc2()) ;
        textView4.setText(listViewItem.getDesc3()) ;

        return itemLayout ;

    }

    @Override
    public Object getItem(int position) {
        return filteredItemList.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so the same item can get a
        // different id after filtering.
        return position ;
    }

    public void addItem(Drawable icon, String title, String sub, String sub2) {
        ListViewItem item = new ListViewItem();

        item.setIcon(icon);
        item.setTitle(title);
        item.setDesc(sub);
        item.setDesc2(sub2);

        listViewItemList.add(item);
    }

    // 아이템 데이터 추가를 위한 함수.
    public void addItem(String title, String sub, String sub2) {
        ListViewItem item = new ListViewItem();


        item.setTitle(title);
        item.setDesc(sub);
        item.setDesc2(sub2);

        listViewItemList.add(item);
    }

    public void addItem(Drawable icon, String title, String sub, String sub2, int Step,int SlSts) {
        ListViewItem item = new ListViewItem();


        item.setIcon(icon);
        item.setTitle(title);
        item.setDesc(sub);
        item.setDesc2(sub2);
        item.setGrStep(Step);
        item.setSlSts(SlSts);

        listViewItemList.add(item);
    }

    /**
     * Only this overload sets the fourth column together with the status, matching the four text
     * views getView fills.
     */
    public void addItem(String title, String sub, String sub2, String sub3,int SlSts) {
        ListViewItem item = new ListViewItem();


        item.setTitle(title);
        item.setDesc(sub);
        item.setDesc2(sub2);
        item.setDesc3(sub3);
        item.setSlSts(SlSts);

        listViewItemList.add(item);
    }

    @Override
    public Filter getFilter() {
        if (listFilter == null) {
            listFilter = new ListFilter() ;
        }

        return listFilter ;
    }

    /**
     * By Filter's contract performFiltering runs on a worker thread and publishResults on the UI
     * thread, so only publishResults changes the displayed list.
     */
    private class ListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults() ;

            if (constraint == null || constraint.length() == 0) {
                // A null or empty constraint returns the master list itself, which restores the
                // alias so later addItem calls show up again.
                results.values = listViewItemList ;
                results.count = listViewItemList.size() ;
            } else {
                ArrayList<ListViewItem> itemList = new ArrayList<ListViewItem>() ;

                for (ListViewItem item : listViewItemList) {
                    // Case-insensitive substring match on title or first description. For example,
                    // constraint "ab" keeps title "Cab" because "CAB" contains "AB". Both fields
                    // must be non-null here.
                    if (item.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())
                            || item.getDesc().toUpperCase().contains(constraint.toString().toUpperCase()))
                    {
                        itemList.add(item) ;
                    }
                }

                results.values = itemList ;
                results.count = itemList.size() ;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItemList = (ArrayList<ListViewItem>) results.values ;

            // With no matches the adapter is invalidated rather than just marked changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listBtnClickListener != null) {
            // The tag must hold an Integer position, because the cast unboxes it.
            listBtnClickListener.onListBtnClick((int)v.getTag()) ;
        }
    }
}
