/*
 * Confirmation page for the email step: the button compares the trimmed input with
 * TwoStepVerificationAuthActivity.savedSecondValue and moves the shared pager to page 4 only on an
 * exact match.
 */
package com.dorvatec.footballfan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatec.footballfan.TwoStepVerificationAuthActivity;

public class TwoStepEmailConfirmFragment extends android.support.v4.app.Fragment {
    Button nextButton;
    EditText emailConfirmInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.dorvatec.footballfan.R.layout.fragment_twostepemailconfirm, container, false);
        nextButton = (Button) rootView.findViewById(com.dorvatec.footballfan.R.id.btn_next);
        emailConfirmInput = (EditText) rootView.findViewById(com.dorvatec.footballfan.R.id.input_email_confirm);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailconfirm = emailConfirmInput.getText().toString();
                // Whitespace-only input counts as empty and gets the incomplete-info toast instead
                // of a mismatch toast.
                if (emailconfirm.trim().length() == 0) {
                    Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.incomplete_signup_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!emailconfirm.trim().equals(TwoStepVerificationAuthActivity.savedSecondValue)) {
                    Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.invalidotp, Toast.LENGTH_SHORT).show();
                    return;
                }
                TwoStepVerificationAuthActivity.pager.setCurrentItem(4);
            }
        });
        return rootView;
    }

}
