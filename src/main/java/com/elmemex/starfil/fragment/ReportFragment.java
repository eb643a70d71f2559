/*
 * Shows a country picker: tapping the spinneFlag row opens a dialog anchored to the bottom of the
 * screen that lists ten hard-coded countries in a RecyclerView. The flag images, names and update
 * labels are kept in three parallel arrays and paired by index into CountryNameModel rows. The
 * fragment itself is passed to CountrySelectAdapter, and the country_Name and slideDialog fields
 * are public.
 */
package com.elmemex.starfil.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.starfil.R;
import com.elmemex.starfil.adapter.CountrySelectAdapter;
import com.elmemex.starfil.model.CountryNameModel;

import java.util.ArrayList;

public class ReportFragment extends Fragment {

    View view;
    LinearLayout spinneFlag;
    public TextView country_Name;


    CountrySelectAdapter countryNameAdapter;

    ArrayList<CountryNameModel> countryNameModels;

    /**
     * Parallel to txt_countryName and txt_minUpdate: index x of each array forms one row, and the
     * loop runs over img_Flag.length, so the other two arrays need at least as many entries; all
     * three hold ten.
     */
    Integer[] img_Flag = {R.drawable.ic_india, R.drawable.ic_canada, R.drawable.ic_mexico, R.drawable.ic_australia, R.drawable.ic_brazil,
            R.drawable.ic_russia, R.drawable.ic_mexico, R.drawable.ic_australia, R.drawable.ic_brazil, R.drawable.ic_russia};

    String[] txt_countryName = {"United States", "Italy", "Spain", "China", "Germany", "France", "Iran", "United Kingdom", "Switzerland", "Turkey"};
    String[] txt_minUpdate = {"Updated 5 minutes ago", "Updated 12 minutes ago",
            "Updated an hour ago", "Updated 11 minutes ago",
            "Updated 5 minutes ago", "Updated 12 minutes ago", "Updated an hour ago", "Updated 11 minutes ago",
            "Updated an hour ago", "Updated 11 minutes ago"};


    RecyclerView recyclerView;

    public Dialog slideDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report, container, false);
        spinneFlag = view.findViewById(R.id.spinneFlag);
        country_Name = view.findViewById(R.id.country_Name);
        spinneFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog, list and adapter are built on every tap.
                slideDialog = new Dialog(getContext(), R.style.CustomDialogAnimation);
                slideDialog.setContentView(R.layout.item_layout_country);
                slideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                slideDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
                // The animation is set on the window's own attributes before they are copied into
                // wlmp, so the copy keeps it.
                slideDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
                wlmp.copyFrom(slideDialog.getWindow().getAttributes());
                int width = getResources().getDisplayMetrics().widthPixels;
                // 65% of the screen height; on a display 2000 px tall the sheet is 1300 px.
                int height = (int) (getResources().getDisplayMetrics().heightPixels * .65);
                // These values replace the MATCH_PARENT height from setLayout once
                // setAttributes(wlmp) runs below, and the gravity pins the sheet to the bottom.
                wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlmp.height = height;
                wlmp.gravity = Gravity.BOTTOM;
                recyclerView = slideDialog.findViewById(R.id.recyclerview_Country);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                countryNameModels = new ArrayList<CountryNameModel>();
                // Builds one row per flag, pairing the three arrays by index; e.g. x = 0 pairs the
                // first image with "United States" and "Updated 5 minutes ago".
                for (int x = 0; x < img_Flag.length; x++) {
                    CountryNameModel model = new CountryNameModel(img_Flag[x], txt_countryName[x], txt_minUpdate[x]);
                    countryNameModels.add(model);
                }
                // The adapter is given the fragment as well as the rows.
                countryNameAdapter = new CountrySelectAdapter(getContext(), countryNameModels, ReportFragment.this);
                recyclerView.setAdapter(countryNameAdapter);
                // Applied only after the list is filled, just before show().
                slideDialog.getWindow().setAttributes(wlmp);
                slideDialog.setCancelable(true);
                // Back or a touch outside the sheet closes it.
                slideDialog.setCanceledOnTouchOutside(true);
                slideDialog.show();
            }
        });


        return view;
    }
}
