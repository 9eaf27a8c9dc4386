/*
 * Lets the user verify their mobile number with a one-time code. On creation it asks the XMPP
 * connection for the available gateways, and onSuccess turns the reply into a list shown in a
 * dialog. Of the two handled choices, one sends a fixed SMS and the other asks the server to send
 * a code, which then reveals the code field and the Next item. Either choice starts a 30-second
 * countdown that shows a retry button when it runs out. Verification succeeds through a local
 * broadcast or through the Next item's verifyotp request; both mark the user verified, store the
 * SIM serial and move on to SignupTeamActivity.
 */
package com.dorvatec.footballfan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.adapters.MyTeamAdapter;
import com.dorvatec.footballfan.model.Tag;
import com.dorvatec.footballfan.task.PostRequestTask;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.StatusCallback;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.views.PinEditText;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OTPChoiceActivity extends AppCompatActivity implements TaskResult.TaskCallback {
    /**
     * Action of the local broadcast that reports the OTP verification status to this activity.
     */
    public static final String OTP_VERIFY_ACTION = OTPChoiceActivity.class.getName()
            + "OTPVerifyBroadcast";
    /**
     * Set and hidden in onCreateOptionsMenu, and made visible only after the server accepts a
     * sendotp request, so the code that shows it relies on the menu already having been created.
     */
    MenuItem doneMenuItem;
    Button retryButton;
    TextView counterText;
    ProgressBar progressBar;
    /**
     * Gateways from successful fetches; onSuccess appends to this list rather than replacing it,
     * and the retry button reuses it whenever it is not empty instead of fetching again.
     */
    List<Tag> gateways = new ArrayList<>();

    /**
     * Expects a JSONObject whose success flag is true and whose responseData array holds objects
     * with id and displayname; each object becomes a Tag, and the dialog then opens with the whole
     * list. A null result or a false flag does nothing, and an element that throws is skipped
     * while the rest are still added.
     */
    @Override
    public void onSuccess(Object obj, Object result) {
        if (result != null) {
            JSONObject json = (JSONObject) result;
            if (json.optBoolean("success")) {
                JSONArray cArr = json.optJSONArray("responseData");
                for (int i = 0; i < cArr.length(); i++) {
                    try {
                        JSONObject items = cArr.optJSONObject(i);
                        gateways.add(new Tag(items.optInt("id"), items.optString("displayname")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showGatewayDialog(gateways);
            }
        }
    }

    /**
     * Runs for 30 seconds in one-second ticks. It is built with the activity but started only from
     * a gateway choice, after onCreate has bound the views its callbacks use. It is cancelled on
     * verification, on a failed verifyotp reply and in onDestroy.
     */
    CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long l) {
            // Whole seconds left, rounded down: 25400 ms left gives 25, so the bar is set to its
            // max minus 25 and the label reads 00:25, and the bar fills as time runs out.
            long sec = l / 1000;
            progressBar.setProgress(progressBar.getMax() - (int) sec);
            counterText.setText("00:" + sec);
        }

        @Override
        public void onFinish() {
            // Fills the bar and offers a retry, which reopens the gateway dialog or, if no
            // gateways were loaded, fetches them again.
            progressBar.setProgress(progressBar.getMax());
            counterText.setText(R.string.something);
            retryButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sends one text through the default SmsManager with no sent or delivery intents, so the
     * Message Sent toast only means the call returned without throwing. Any exception is shown as
     * a toast with its message.
     */
    public void sendSms(String number, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(number, null, message, null, null);
            Toast.makeText(getApplicationContext(), "Message Sent",
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Hides retry while a choice is pending. The dialog cannot be cancelled, so it closes only
     * when the chosen Tag's getCount value is 1 or 2. For the server path that same value is also
     * sent as gatewayid.
     */
    public void showGatewayDialog(final List<Tag> gateways) {
        retryButton.setVisibility(View.GONE);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OTPChoiceActivity.this);
        alertDialogBuilder.setTitle("Choose verification method");
        ListAdapter adapter = new MyTeamAdapter(OTPChoiceActivity.this, gateways);
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                // Value 1: an SMS to a fixed number carries the request. No code field is shown on
                // this path, so only the verification broadcast, or the retry that appears after
                // the countdown, moves the screen on.
                if (gateways.get(item).getCount() == 1) {
                    dialog.dismiss();
                    sendSms("+15555550100", "We are requesting verification. This request may cost as per your local charges. Your screen will automatically refresh after verification.");
                    countDownTimer.start();
                } else if (gateways.get(item).getCount() == 2) {
                    dialog.dismiss();
                    countDownTimer.start();
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                        params.add(new BasicNameValuePair("cmd", "sendotp"));
                        // The stored username with every plus sign removed; for example, +100200
                        // becomes 100200.
                        params.add(new BasicNameValuePair("mobile", AppPreferences.getUsername(OTPChoiceActivity.this).replace("+", "")));
                        params.add(new BasicNameValuePair("gatewayid", Integer.toString(gateways.get(item).getCount())));
                        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
                        new PostRequestTask(OTPChoiceActivity.this, new StatusCallback() {
                            @Override
                            public void onDone() {
                                Toast.makeText(OTPChoiceActivity.this, R.string.something, Toast.LENGTH_SHORT).show();
                            }

                            // Three outcomes. A null reply or a false success flag shows a toast
                            // and the retry button. A success reply whose nested result contains
                            // an error key does the same. Anything else reveals the code field and
                            // the Next item. A reply that is not valid JSON changes nothing, and a
                            // parse exception ends in the generic toast.
                            @Override
                            public void onResult(String result) {
                                JSONObject object = null;
                                try {
                                    if (result != null) {
                                        if (AppUtils.isValidJson(result)) {
                                            object = new JSONObject(result);
                                            if (object.optBoolean("success")) {
                                                String outResult = object.optString("result");
                                                // The result field holds JSON as a string, so it has
                                                // to be parsed a second time.
                                                JSONObject resultObject = new JSONObject(outResult);
                                                if (resultObject.has("error")) {
                                                    Toast.makeText(getApplicationContext(), "May be this mobile number is not registered with facebook.",
                                                            Toast.LENGTH_LONG).show();
                                                    retryButton.setVisibility(View.VISIBLE);
                                                } else {
                                                    doneMenuItem.setVisible(true);
                                                    otpInput.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "May be this mobile number is not registered with facebook.",
                                                        Toast.LENGTH_LONG).show();
                                                retryButton.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "May be this mobile number is not registered with facebook.",
                                                Toast.LENGTH_LONG).show();
                                        retryButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(OTPChoiceActivity.this, R.string.something, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }, params, true, null).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * A failed gateway request is ignored and the screen stays as it is.
     */
    @Override
    public void onFailure(Exception error) {
    }

    private PinEditText otpInput;
    private BroadcastReceiver otpVerifyReceiver;

    /**
     * Binds the views, requests the gateways only while XMPP is connected, and registers the
     * verification receiver that onDestroy later unregisters.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_otpchoice);
        counterText = (TextView) findViewById(R.id.counter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryButton = (Button) findViewById(R.id.retry);
        otpInput = (PinEditText) findViewById(R.id.input_otp);

        if (XmppManager.getInstance(this).getState() == XmppManager.ConnectionState.CONNECTED) {
            new SendJsonTask(this, this, "getotpgateways", null, null, true).execute();
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        // Other code can complete verification by sending OTP_VERIFY_ACTION locally with
        // extra_verifystatus set to true. A missing extra counts as false and is ignored. The
        // success steps match the verifyotp success path in onOptionsItemSelected.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                otpVerifyReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean status = intent.getBooleanExtra("extra_verifystatus", false);
                        if (status) {
                            countDownTimer.cancel();
                            AppPreferences.setOtpVerified(OTPChoiceActivity.this, true);
                            AppPreferences.setSimSerial(OTPChoiceActivity.this, AppUtils.getSimSerial(OTPChoiceActivity.this));
                            startActivity(new Intent(OTPChoiceActivity.this, SignupTeamActivity.class).putExtra("isfrom_mobile_activity", true));
                            finish();
                        }
                    }
                },
                new IntentFilter(OTP_VERIFY_ACTION)
        );
        // Reuses fetched gateways. Only an empty list triggers a new getotpgateways request, with
        // the same connection check that onCreate uses.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gateways.size() > 0) {
                    showGatewayDialog(gateways);
                } else {
                    if (XmppManager.getInstance(OTPChoiceActivity.this).getState() == XmppManager.ConnectionState.CONNECTED) {
                        new SendJsonTask(OTPChoiceActivity.this, OTPChoiceActivity.this, "getotpgateways", null, null, true).execute();
                    } else {
                        Toast.makeText(OTPChoiceActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer touch this screen's views, and removes
        // the receiver registered in onCreate.
        countDownTimer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpVerifyReceiver);
        super.onDestroy();
    }

    /**
     * The done item has a custom action view, and clicks on that view do not reach
     * onOptionsItemSelected by themselves. Its listener forwards them with
     * performIdentifierAction. The item starts hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.change_number, menu);
        doneMenuItem = menu.findItem(R.id.action_menu_done);
        TextView menuView = (TextView) doneMenuItem.getActionView().findViewById(R.id.text1);
        menuView.setText("Next");
        View doneView = doneMenuItem.getActionView();
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.performIdentifierAction(doneMenuItem.getItemId(), 0);
            }
        });
        doneMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_menu_done:
                // Next sends verifyotp with the typed code. Blank or whitespace-only input shows a
                // toast and returns false; otherwise the code is sent exactly as typed, without
                // trimming.
                String otpText = otpInput.getText().toString();
                if (otpText.trim().length() == 0) {
                    Toast.makeText(this, R.string.incomplete_signup_info, Toast.LENGTH_SHORT).show();
                    return false;
                }
                try {
                    // The capacity of 1 is only a starting size; the list grows to hold all four
                    // parameters.
                    List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                    params.add(new BasicNameValuePair("cmd", "verifyotp"));
                    params.add(new BasicNameValuePair("mobile", AppPreferences.getUsername(this).replace("+", "")));
                    params.add(new BasicNameValuePair("otp", otpText));
                    params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
                    new PostRequestTask(this, new StatusCallback() {
                        @Override
                        public void onDone() {
                            Toast.makeText(OTPChoiceActivity.this, R.string.something, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResult(String result) {
                            try {
                                if (result != null) {
                                    if (AppUtils.isValidJson(result)) {
                                        JSONObject object = new JSONObject(result);
                                        // On success the flow continues exactly as the broadcast
                                        // does. On failure the server's error text is shown, the
                                        // countdown is cancelled and retry appears.
                                        if (object.optBoolean("success")) {
                                            countDownTimer.cancel();
                                            AppPreferences.setOtpVerified(OTPChoiceActivity.this, true);
                                            AppPreferences.setSimSerial(OTPChoiceActivity.this, AppUtils.getSimSerial(OTPChoiceActivity.this));
                                            Intent teamIntent = new Intent(OTPChoiceActivity.this, SignupTeamActivity.class).putExtra("isfrom_mobile_activity", true);
                                            startActivity(teamIntent);
                                            finish();
                                        } else {
                                            Toast.makeText(OTPChoiceActivity.this, "" + object.optString("error"), Toast.LENGTH_SHORT).show();
                                            countDownTimer.cancel();
                                            retryButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(OTPChoiceActivity.this, R.string.something, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, params, true, null).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
