/*
 * Inflates the fragment_view_pager1 layout as this fragment's view and keeps it in the view field;
 * it holds no other state or behavior.
 */
package com.elmemex.starfil.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elmemex.starfil.R;

public class ViewPager1Fragment extends Fragment {

    View view;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_view_pager1, container, false);

        return view;

    }

}
