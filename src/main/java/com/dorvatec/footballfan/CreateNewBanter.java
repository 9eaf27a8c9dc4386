/*
 * Lets the user pick a team they support and an opposing team, enter a short banter title, and
 * create a banter group chat for the pair. Each team card opens a picker, and onActivityResult
 * looks up the returned team id in the local database to show its name and logo. onCreate
 * pre-fills the supporting side when a primary team is saved. Tapping Done checks the text and
 * starts SendBanterTask, which validates both ids, asks the server for users to invite, creates
 * the room through XmppManager, and on success opens ChatActivity. The two team id fields are the
 * state shared by the pickers, the task and this activity.
 */
package com.dorvatec.footballfan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.emojinew.input.EmojiTextInputController;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.model.TeamItem;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.List;

import org.json.JSONObject;

public class CreateNewBanter extends AppCompatActivity {
    CardView supportTeamCard;
    CardView opponentTeamCard;
    /**
     * Request codes handed to startActivityForResult and matched in onActivityResult to tell which
     * card's picker has returned.
     */
    public static int supportTeamRequest = 1;
    public static int opponentTeamRequest = 2;
    private EmojiTextInputController emojiInput;
    /**
     * A team id of 0 means "not chosen"; SendBanterTask only accepts ids above 0, so both fields
     * must be set before a banter can be created.
     */
    private int supportTeamId = 0;
    private int opponentTeamId = 0;
    private ImageView teamLogo;
    private ImageView opponentTeamLogo;
    private TextView teamName;
    private TextView opponentTeamName;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {

        // Results other than RESULT_OK leave the earlier selection and its display untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == supportTeamRequest) {
                // A missing extra and an explicit 0 both end with the id at 0, so the id simply
                // becomes the extra's value; the database is still queried with that id.
                if(data.getIntExtra("teamid",0)!=0) {
                    supportTeamId=data.getIntExtra("teamid", 0);
                }
                else{
                    supportTeamId=0;
                }
                // The first item of the lookup gives the shown name, and its code is handed to
                // Glide as the logo source.
                List<TeamItem> items = DatabaseHelper.getInstance(CreateNewBanter.this)
                        .getMyTeams(supportTeamId);

                teamName.setText(items.get(0).getName());
                com.bumptech.glide.Glide.with(this).load(items.get(0).getCode()).into(teamLogo);
            }
            else if (requestCode == opponentTeamRequest) {
                    // Same handling as the supporting team, but the id goes to opponentTeamId and
                    // the result to the opponent card.
                    if(data.getIntExtra("teamid",0)!=0) {
                        opponentTeamId=data.getIntExtra("teamid",0);
                    }
                else{
                    opponentTeamId=0;
                    }

                List<TeamItem> items = DatabaseHelper.getInstance(CreateNewBanter.this)
                        .getMyTeams(opponentTeamId);

                opponentTeamName.setText(items.get(0).getName());
                com.bumptech.glide.Glide.with(this).load(items.get(0).getCode()).into(opponentTeamLogo);
            }
        }
    }

    /**
     * Builds the form: an emoji-capable input capped at 25 characters, up navigation, both team
     * cards and their picker launchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editstatus);
        emojiInput = new EmojiTextInputController(CreateNewBanter.this);
        emojiInput.getInputLayout().setHint(getString((R.string.banter_hint)));
        // This only sets the counter's shown maximum; the hard limit comes from the LengthFilter
        // set at the end of onCreate.
        emojiInput.getInputLayout().setCounterMaxLength(25);
        emojiInput.getInputField().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        teamLogo = (ImageView) findViewById(R.id.teamlogo);
        opponentTeamLogo = (ImageView) findViewById(R.id.oppo_teamlogo);
        teamName = (TextView) findViewById(R.id.teamname);
        opponentTeamName = (TextView) findViewById(R.id.oppo_teamname);
        supportTeamCard = (CardView) findViewById(R.id.s_team);
        opponentTeamCard = (CardView) findViewById(R.id.oppo_team);
        supportTeamCard.setVisibility(View.VISIBLE);
        opponentTeamCard.setVisibility(View.VISIBLE);
        // With a primary team saved, the supporting side is pre-filled; supportTeamId is set only
        // when the database returns that team, so an unknown id leaves it at 0.
        if (AppPreferences.isPrimaryTeam(CreateNewBanter.this)) {
            List<TeamItem> items = DatabaseHelper.getInstance(CreateNewBanter.this)
                    .getMyTeams(AppPreferences.getPrimaryTeam(CreateNewBanter.this));

            if (items.size() > 0) {
                teamName.setText(items.get(0).getName());
                com.bumptech.glide.Glide.with(this).load(items.get(0).getCode()).into(teamLogo);
                supportTeamId = AppPreferences.getPrimaryTeam(CreateNewBanter.this);
            }
        }
        supportTeamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The supporting team is chosen in TeamSearchActivity; the current opponent id is
                // passed so the picker knows which team is already taken.
                startActivityForResult(new Intent(CreateNewBanter.this, TeamSearchActivity.class).putExtra("issupportteam", true).putExtra("alreadyslectedteam", opponentTeamId).putExtra("isteamselection",
                        false), supportTeamRequest);
            }
        });
        opponentTeamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opponent is chosen through TeamCategoryActivity instead, passing the current
                // supporting id in the same way.
                startActivityForResult(new Intent(CreateNewBanter.this, TeamCategoryActivity.class).putExtra("value", 3).putExtra("issupportteam", false).putExtra("alreadyslectedteam", supportTeamId).putExtra("isteamselection",
                        false), opponentTeamRequest);
            }
        });
        // setFilters replaces the field's filter array, leaving this 25-character LengthFilter as
        // its only filter.
        emojiInput.getInputField().setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
    }

    /**
     * The Done item uses a custom action view; its click listener calls performIdentifierAction so
     * a tap reaches the action_menu_done case of onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.change_number, menu);
        final MenuItem doneItem = menu.findItem(R.id.action_menu_done);
        TextView textView = (TextView) doneItem.getActionView().findViewById(R.id.text1);
        textView.setText("Done");
        doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(doneItem.getItemId(), 0);
            }
        });


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any item, before the switch.
        AppUtils.hideKeyboard(this);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_menu_done:
                String sendText="";
                try {
                    sendText = emojiInput.getText().toString().trim();
                    // The text is trimmed first, so input made only of spaces counts as empty,
                    // shows the banternull toast and starts no task.
                    if(sendText.trim().length()==0){
                        Toast.makeText(CreateNewBanter.this,R.string.banternull,Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                catch (Exception e){
                    // A failure while reading the input is logged and reported as handled, so
                    // nothing is sent.
                    e.printStackTrace();
                    return true;
                }
                try {
                    // Team checks happen inside the task, so a missing or duplicate team is
                    // reported only after the progress dialog has appeared.
                    new SendBanterTask(sendText).execute();
                }catch (Exception e){}
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the server work off the UI thread. sendBanter returns either the new room address or an
     * error text, and an empty errorMessage is what tells onSendResult that it succeeded.
     */
    private class SendBanterTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;
        JSONObject response;
        String banterText;
        String errorMessage;
        SendBanterTask(String text){
            banterText = text;
        }


        /**
         * Checks run in this order: supporting team chosen, opponent chosen, teams differ, network
         * up; the first failed check returns its message. For example, supportTeamId 5 with
         * opponentTeamId 5 stops at the different-team message before any request is made.
         */
        protected String sendBanter(String... urls) {
            String roomjid = null;
            try {
                JSONObject jsonObject = new JSONObject();
                if(supportTeamId>0) {
                    if (opponentTeamId > 0) {
                        if (supportTeamId != opponentTeamId) {

                            // Only the part of the stored username before the first '@' is sent as
                            // jid.
                            jsonObject.put("jid", AppPreferences.getUsername(CreateNewBanter.this).split("@")[0]);
                            jsonObject.put("supportteam", supportTeamId);
                            jsonObject.put("opponentteam", opponentTeamId);
                            if (TrafficStatsHelper.isNetworkConnected(CreateNewBanter.this)) {

                                response = XmppManager.getInstance(CreateNewBanter.this).sendApiRequest("getbanterinviteusers", jsonObject);

                                // Only an explicit success flag of true goes on; the response's
                                // responseData array is passed to createRoom together with the
                                // banter text and the room properties.
                                if (response.optBoolean("success") == true) {
                                    JSONObject roomProperties = new JSONObject();
                                    roomProperties.put("supportteam", supportTeamId);
                                    roomProperties.put("opponentteam", opponentTeamId);
                                    roomProperties.put("roomtype", "banter");
                                    // The room address is built from a random string; clearing
                                    // errorMessage makes onSendResult treat the returned address
                                    // as success.
                                    roomjid = AppUtils.generateRandomString() + "@rooms.chatserver.example";
                                    XmppManager.getInstance(CreateNewBanter.this).createRoom(roomjid, banterText, response.optJSONArray("responseData"), roomProperties, 2, 1);
                                    errorMessage = "";
                                    return roomjid;

                                } else {
                                    errorMessage = response.optString("error");
                                    return errorMessage;
                                }
                            } else {
                                errorMessage = getString(R.string.createbanter);
                                return errorMessage;
                            }
                        } else {
                            errorMessage = getString(R.string.different_team_error_banter);
                            return errorMessage;
                        }
                    } else {
                        errorMessage = getString(R.string.oppoteam_banter_msg);
                        return errorMessage;
                    }
                }
                else {
                    errorMessage = getString(R.string.suppteam_banter_msg);
                    return errorMessage;
                }

            } catch (Exception e) {
                // Any exception, from the JSON calls or the request, becomes the generic
                // "something" message.
                errorMessage=getResources().getString(R.string.something);
                return errorMessage;
            }
        }

        /**
         * Runs on the UI thread from onPostExecute. On error the message is shown and the form
         * stays open; otherwise the room address is passed to ChatActivity and this screen
         * finishes, so Back does not return to the form.
         */
        protected void onSendResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!errorMessage.isEmpty()) {
                Toast.makeText(CreateNewBanter.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Intent in = new Intent(CreateNewBanter.this, ChatActivity.class);
                in.putExtra("com.dorvatec.footballfan.To", result);
                in.putExtra("com.dorvatec.footballfan.chattype", 2);
                startActivity(in);
                finish();
            }
        }

        /**
         * Empty hook reached from onProgressUpdate; the task never publishes progress.
         */
        protected void onSendProgress(Void... progress) {
        }

        @Override
        protected String doInBackground(String... urls) {
            return sendBanter(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            onSendResult(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks further taps until onSendResult
            // dismisses it.
            progressDialog = ProgressDialog.show(CreateNewBanter.this, null, getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onSendProgress(values);
        }
    }

}
