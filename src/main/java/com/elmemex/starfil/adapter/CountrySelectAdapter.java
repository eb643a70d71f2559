/*
 * Shows country entries with a flag image, name and update text in a RecyclerView. Tapping a row
 * writes that country name into the owning ReportFragment's country_Name view and dismisses the
 * fragment's slideDialog. The adapter keeps the list reference it was given, not a copy, so
 * changes to that list appear once the adapter is notified.
 */
package com.elmemex.starfil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.starfil.R;
import com.elmemex.starfil.fragment.ReportFragment;
import com.elmemex.starfil.model.CountryNameModel;

import java.util.ArrayList;
import java.util.Timer;

public class CountrySelectAdapter  extends RecyclerView.Adapter<CountrySelectAdapter.ViewHolder>{

    Context context;
    ArrayList<CountryNameModel> countryNameModels;
    private ReportFragment fragment;
    private String country;
    Timer timer;

    /**
     * The fragment's country_Name and slideDialog must exist before any row is tapped, because the
     * click handler uses both.
     */
    public CountrySelectAdapter(Context context, ArrayList<CountryNameModel> countryNameModels, ReportFragment fragment) {
        this.context = context;
        this.countryNameModels = countryNameModels;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_country_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Declared final so the click listener captures this row's model and not a later
        // binding's.
        final  CountryNameModel model = countryNameModels.get(position);
        holder.img_Flag.setImageResource(model.getImg_Flag());
        holder.txt_countyName.setText(model.getTxt_countyName());
        holder.txt_minUpdate.setText(model.getTxt_minUpdate());

        // This field is overwritten on every bind, so it holds the name of the most recently bound
        // row, not the tapped one.
        country = model.getTxt_countyName();

        // Holders are recycled, so a new listener is set on each bind to point at the current
        // model.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.country_Name.setText(model.getTxt_countyName());
                fragment.slideDialog.dismiss();
            }
        });
    }



    @Override
    public int getItemCount() {
        return countryNameModels.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView country_Name;
        ImageView img_Flag;
        TextView txt_countyName;
        TextView txt_minUpdate;
        LinearLayout item_countryName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            country_Name = itemView.findViewById(R.id.country_Name);
            img_Flag = itemView.findViewById(R.id.img_Flag);
            txt_countyName = itemView.findViewById(R.id.txt_countyName);
            txt_minUpdate = itemView.findViewById(R.id.txt_minUpdate);
            item_countryName = itemView.findViewById(R.id.item_countryName);
        }
    }
}
