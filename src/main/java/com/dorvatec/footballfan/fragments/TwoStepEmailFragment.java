/*
 * Email entry page of the two-step flow. The button rejects blank input, stores the trimmed email
 * in the static TwoStepVerificationAuthActivity.savedSecondValue, which the email confirm page
 * compares against, and moves the shared pager to page 3. The end of the info text is made into a
 * tappable link that jumps straight to page 4, the same index the confirm page moves to after a
 * match.
 */
package com.dorvatec.footballfan.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.TwoStepVerificationAuthActivity;

public class TwoStepEmailFragment extends android.support.v4.app.Fragment {
    Button nextButton;
    TextView infoText;
    EditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.dorvatec.footballfan.R.layout.fragment_twostepemail, container, false);
        infoText = (TextView) rootView.findViewById(com.dorvatec.footballfan.R.id.infoTxtCredits);
        // Setting the movement method first makes the TextView hold its text as a Spannable, which
        // the cast below relies on, and lets the span receive taps.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        // The info text needs at least four characters, or setSpan gets a negative start and
        // throws; a 30-character text gets its link on positions 26 to 30.
        final Spannable spannable = (Spannable) infoText.getText();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // The view passed to the span is infoText itself, so a tap on the link takes the
                // infoTxtCredits case.
                switch (v.getId()) {
                    case com.dorvatec.footballfan.R.id.infoTxtCredits:
                        if (!spannable.equals(null)) {
                            TwoStepVerificationAuthActivity.pager.setCurrentItem(4);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The last four characters of the info text act as a link
        spannable.setSpan(clickableSpan, spannable.length() - 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextButton = (Button) rootView.findViewById(com.dorvatec.footballfan.R.id.btn_next);
        emailInput = (EditText) rootView.findViewById(com.dorvatec.footballfan.R.id.input_email);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString();
                // Whitespace-only input is refused, and the stored value is the trimmed text.
                if (email.trim().length() == 0) {
                    Toast.makeText(getActivity(), com.dorvatec.footballfan.R.string.incomplete_signup_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept as a static on the activity so it outlives this fragment's views and the
                // confirm page can read it.
                TwoStepVerificationAuthActivity.savedSecondValue = email.trim();
                TwoStepVerificationAuthActivity.pager.setCurrentItem(3);
            }
        });
        return rootView;
    }

}
