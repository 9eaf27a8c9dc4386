package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;

/**
 * Account settings, opened from the settings' account card. Each card opens its screen: privacy,
 * two-step verification and deleting the account.
 */
public class AccountActivity extends AppCompatActivity {

    CardView privacyCard, twoStepCard, deleteAccountCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        getSupportActionBar().setTitle(R.string.label_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        privacyCard = (CardView) findViewById(R.id.privacy);
        twoStepCard = (CardView) findViewById(R.id.twostep);
        deleteAccountCard = (CardView) findViewById(R.id.deleteaccount);

        privacyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, PrivacyActivity.class));
            }
        });

        twoStepCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, TwoStepVerificationActivity.class));
            }
        });

        deleteAccountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, DeleteMyAccountActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
