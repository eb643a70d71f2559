/*
 * Backs a filterable ListView whose rows show the title, desc and desc2 of ListViewItem entries.
 * Callers fill the master list through the addItem overloads. getFilter's ListFilter builds a
 * case-insensitive match on title or desc and swaps filteredItemList, which is the list getCount,
 * getItem and getView read. Rows whose sell status is 1 are drawn as centered white text on black.
 * onClick sends the Integer tag of a clicked view to the ListBtnClickListener.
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

public class ListViewChuCheonAdapter extends BaseAdapter implements Filterable, View.OnClickListener  {
    private ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>();
    /**
     * Starts as the same object as the master list, so items added before any filtering appear at
     * once. After a non-empty filter it is a separate list, and later additions stay hidden until
     * the filter runs again.
     */
    private ArrayList<ListViewItem> filteredItemList = listViewItemList;
    Filter listFilter;
    int resourceId;
    private ListBtnClickListener listBtnClickListener;

    public ListViewChuCheonAdapter(ListBtnClickListener clickListener){
        this.listBtnClickListener = clickListener;
    }

    public interface ListBtnClickListener {
        void onListBtnClick(int position) ;
    }

    /**
     * Counts the filtered view, not the master list.
     */
    public int getCount() {
        return filteredItemList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // A fresh row view is inflated every time; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.listview_chucheon, parent, false);

        TextView titleTextView = convertView.findViewById(R.id.textView1);
        TextView descTextView = convertView.findViewById(R.id.textView2);
        TextView descTextView2 = convertView.findViewById(R.id.textView3);


        ListViewItem listViewItem = filteredItemList.get(position);

        // Because each row is freshly inflated, this styling applies only to rows with sell status
        // 1 and never carries over to other rows.
        if(listViewItem.getSlSts() == 1) {
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setBackgroundColor(Color.BLACK);
            titleTextView.setGravity(Gravity.CENTER);
            descTextView.setTextColor(Color.WHITE);
            descTextView.setBackgroundColor(Color.BLACK);
            descTextView.setGravity(Gravity.CENTER);
            descTextView2.setTextColor(Color.WHITE);
            descTextView2.setBackgroundColor(Color.BLACK);
            descTextView2.setGravity(Gravity.CENTER);
        }


        titleTextView.setText(listViewItem.getTitle());
        descTextView.setText(listViewItem.getDesc());
        descTextView2.setText(listViewItem.getDesc2());
        if(listViewItem.getSlSts()==1)
        {

        }

        return convertView;
    }
    /**
     * The id is just the position in the current filtered list, so the same item can have a
     * different id after filtering.
     */
    public long getItemId(int position) {
        return position ;
    }
    public Object getItem(int position) {
        return filteredItemList.get(position) ;
    }
    /**
     * None of the addItem overloads notify the list, so the caller must call notifyDataSetChanged
     * after adding. Only title, desc and desc2 are drawn by getView; the other fields are only
     * stored.
     */
    public void addItem(Drawable icon, String title, String desc,String desc2) {
        ListViewItem item = new ListViewItem();
        item.setIcon(icon);
        item.setTitle(title);
        item.setDesc(desc);
        item.setDesc2(desc2);
        listViewItemList.add(item);
    }

    public void addItem(String title, String desc,String desc2) {
        ListViewItem item = new ListViewItem();
        item.setTitle(title);
        item.setDesc(desc);
        item.setDesc2(desc2);
        listViewItemList.add(item);
    }
    public void addItem(String title, String desc,String desc2,String desc3,int slSts) {
        ListViewItem item = new ListViewItem();
        item.setTitle(title);
        item.setDesc(desc);
        item.setDesc2(desc2);
        item.setDesc3(desc3);
        item.setSlSts(slSts);
        listViewItemList.add(item);
    }
    public void addItem(Drawable icon, String title, String desc,String desc2,int grStep,int slSts) {
        ListViewItem item = new ListViewItem();
        item.setIcon(icon);
        item.setTitle(title);
        item.setDesc(desc);
        item.setDesc2(desc2);
        item.setGrStep(grStep);
        item.setSlSts(slSts);
        listViewItemList.add(item);
    }



    /**
     * Created lazily and then reused, so repeated calls return the same filter instance.
     */
    public Filter getFilter() {
        if (listFilter == null) {
            listFilter = new ListViewChuCheonAdapter.ListFilter();
        }
        return listFilter;
    }
    private class ListFilter extends Filter {
        /**
         * Android's Filter calls this on a worker thread. An empty or null constraint returns the
         * master list itself, which brings filteredItemList back to the original object.
         */
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = listViewItemList;
                filterResults.count = listViewItemList.size();
            } else {
                ArrayList<ListViewItem> filterList = new ArrayList<ListViewItem>();
                for (ListViewItem listItem : listViewItemList) {
                    // Match is a substring test after upper-casing both sides. For example, "ab"
                    // matches a title "xAbc". With a non-empty constraint, each item's title and
                    // desc must be non-null.
                    if (listItem.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())
                            || listItem.getDesc().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(listItem);
                    }
                }
                filterResults.values = filterList;
                filterResults.count = filterList.size();
            }
            return filterResults;
        }
        /**
         * Runs on the UI thread. No matches leads to notifyDataSetInvalidated rather than
         * notifyDataSetChanged.
         */
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            filteredItemList = (ArrayList<ListViewItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (this.listBtnClickListener != null) {
            this.listBtnClickListener.onListBtnClick((int) view.getTag());
        }
    }
}
