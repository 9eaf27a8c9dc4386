/*
 * First step of account deletion. The user re-enters their phone number with a country code, and
 * only an exact match with the stored username opens the feedback screen; a short or different
 * number shows a toast and the user stays on this screen.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatec.footballfan.country.CountryCodePicker;
import com.dorvatec.footballfan.utils.AppPreferences;

public class DeleteMyAccountActivity extends AppCompatActivity {
    EditText mobileInput;
    Context context = this;
    CountryCodePicker countryPicker;
    Button deleteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deletemyaccount);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        mobileInput = (EditText)findViewById(R.id.input_mobile);
        deleteButton = (Button)findViewById(R.id.delete_button);
        countryPicker = (CountryCodePicker) findViewById(R.id.cc);
        // The country picker defaults to the network's country ISO code and falls back to "US"
        // only when that code is null or empty.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = manager.getNetworkCountryIso();
        if(countryCode != null && !countryCode.isEmpty()) {
            countryPicker.setDefaultCountryUsingNameCode(countryCode);

        } else {
            countryPicker.setDefaultCountryUsingNameCode("US");
        }
        countryPicker.applyDefaultCountry();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full number is the picker's plus-prefixed code followed by the trimmed
                // input; "+1" and "5550100" give "+15550100", which has 9 characters.
                String cc = countryPicker.getSelectedCountryCodeWithPlus();
                String inputMobile = mobileInput.getText().toString().trim();
                String completeNumber = cc+inputMobile;
                // Anything shorter than 11 characters, plus sign included, is rejected before the
                // comparison; the 9-character example above gets the incomplete-info toast.
                if(completeNumber.trim().length()<11){
                    Toast.makeText(context,R.string.incomplete_signup_info,Toast.LENGTH_SHORT).show();
                }
                else if(completeNumber.equals(AppPreferences.getUsername(context))){
                    Intent intent = new Intent(context,DeleteMyAccountFeedbackActivity.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(context,R.string.delete_account_mismatch,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * The up arrow closes the screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
