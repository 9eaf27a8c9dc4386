package com.dorvatec.footballfan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Last page of the two-step flow. Its button only calls finish() on getActivity() and saves nothing.
 */
public class TwoStepDoneFragment extends android.support.v4.app.Fragment {
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.dorvatec.footballfan.R.layout.fragment_twostepdone, container, false);
        nextButton = (Button) rootView.findViewById(com.dorvatec.footballfan.R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }

}
