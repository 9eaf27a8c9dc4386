/*
 * Last step of account deletion: the button asks XmppManager to clear the account and then opens
 * MobileActivity. The up arrow only closes the screen, and nothing is cleared until the button is
 * pressed.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dorvatec.footballfan.xmpp.XmppManager;

public class DeleteMyAccountConfirmationActivity extends AppCompatActivity {
    Context context = this;
    Button deleteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_confirmation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        deleteButton = (Button)findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SaslAuthException from logout is logged and MobileActivity is not opened.
                try {
                    // clearAccount runs directly in the click handler, on the UI thread.
                    XmppManager.getInstance(context).clearAccount();
                } catch (SaslAuthException e) {
                    e.printStackTrace();
                    return;
                }
                // MobileActivity starts only after clearAccount returns normally; this screen is
                // not finished here.
                Intent intent = new Intent(context,MobileActivity.class);
                startActivity(intent);

            }
        });

    }
    /**
     * The up arrow closes the screen without clearing anything.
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
