/*
 * First page of the two-step flow: the button rejects blank input, stores the passcode in the
 * static TwoStepVerificationAuthActivity.savedFirstValue and moves the shared pager to page 1,
 * where the confirm page compares against it.
 */
package com.dorvatec.footballfan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorvatec.footballfan.TwoStepVerificationAuthActivity;
import com.dorvatec.footballfan.views.PinEditText;

public class TwoStepPasscodeFragment extends android.support.v4.app.Fragment {
    Button nextButton;
    PinEditText passcodeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.dorvatec.footballfan.R.layout.fragment_twosteppasscode, container, false);
        nextButton = (Button) rootView.findViewById(com.dorvatec.footballfan.R.id.btn_next);
        passcodeInput = (PinEditText) rootView.findViewById(com.dorvatec.footballfan.R.id.input_passcode);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passcode = passcodeInput.getText().toString();
                // Only this emptiness test trims, so whitespace-only input is refused.
                if (passcode.trim().length() == 0) {
                    Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.incomplete_signup_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved as typed, without trimming; the confirm page compares its trimmed input
                // with this exact string.
                TwoStepVerificationAuthActivity.savedFirstValue = passcode;
                TwoStepVerificationAuthActivity.pager.setCurrentItem(1);
            }
        });
        return rootView;
    }

}
