/*
 * Shows one title string that travels through the fragment arguments. newInstance stores it under
 * "title", and onCreateView inflates a layout whose root is cast to a TextView, then puts that
 * text in it.
 */
package com.solvonex.translator.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonex.translator.R;

/**
 * The tabbed home's favorites-and-history page: its title.
 */
public class FavoriteAndHistoryFragment extends Fragment {

    public static FavoriteAndHistoryFragment newInstance(String title) {
        FavoriteAndHistoryFragment fragment = new FavoriteAndHistoryFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_page_title, container, false);
        // With no arguments, the view's text is set to null.
        view.setText(getArguments() == null ? null : getArguments().getString("title"));
        return view;
    }
}
