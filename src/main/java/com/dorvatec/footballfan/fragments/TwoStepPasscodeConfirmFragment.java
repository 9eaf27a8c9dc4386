/*
 * Passcode confirmation page. A full 6-character PIN triggers an early check that only shows a
 * toast on mismatch, while the button does the check that moves on: the trimmed input must equal
 * TwoStepVerificationAuthActivity.savedFirstValue before the shared pager moves to page 2.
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

public class TwoStepPasscodeConfirmFragment extends android.support.v4.app.Fragment {
    Button nextButton;
    PinEditText passcodeConfirmInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.dorvatec.footballfan.R.layout.fragment_twosteppasscodeconfirm, container, false);
        nextButton = (Button) rootView.findViewById(com.dorvatec.footballfan.R.id.btn_next);
        passcodeConfirmInput = (PinEditText) rootView.findViewById(com.dorvatec.footballfan.R.id.input_passcode_confirm);

        passcodeConfirmInput.setOnPinEnteredListener(new PinEditText.PinEnteredListener() {
            @Override
            public void onPinEntered(String str) {
                // Only a complete 6-character PIN is checked here, so shorter input gets no
                // feedback, and this listener never advances the pager, even on a match.
                if (str.length() == 6) {
                    if (!str.trim().equals(TwoStepVerificationAuthActivity.savedFirstValue)) {
                        Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.invalidotp, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passcodeconfirm = passcodeConfirmInput.getText().toString();
                // Whitespace-only input counts as empty and gets the incomplete-info toast.
                if (passcodeconfirm.trim().length() == 0) {
                    Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.incomplete_signup_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Must equal savedFirstValue exactly as the passcode page stored it; for example,
                // a stored 123456 matches 123456 but not 123457.
                if (!passcodeconfirm.trim().equals(TwoStepVerificationAuthActivity.savedFirstValue)) {
                    Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.invalidotp, Toast.LENGTH_SHORT).show();
                    return;
                }
                TwoStepVerificationAuthActivity.pager.setCurrentItem(2);
            }
        });
        return rootView;
    }

}
