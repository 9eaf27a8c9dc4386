/*
 * Lets the user pick one primary team and up to three followed teams, saves each choice in
 * AppPreferences as soon as it is made, and sends all four ids to the server when Done is pressed.
 * onCreate reads the stored ids into the int fields and draws each filled slot from the local
 * database. Card and icon taps start TeamCategoryActivity through openTeamPicker, with one request
 * code per slot. onActivityResult and the followed-slot icon handlers replace or clear a slot;
 * when the old team has chat rooms, they first show a dialog that deletes or leaves those rooms
 * over XMPP. The Done item runs saveTeamProfile only when the device is online, the user is
 * registered and teamChanged is set, and onSuccess writes the ids back and closes the screen.
 */
package com.dorvatec.footballfan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatec.footballfan.adapters.AvatarListAdapter;
import com.dorvatec.footballfan.model.CountryInfo;
import com.dorvatec.footballfan.model.TeamItem;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.TrafficStatsHelper;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one primary and up to three followed teams. Each slot lives in three places: an int
 * field, a stored id and a stored flag in AppPreferences, and an id of 0 means empty. Picks and
 * removals go to preferences at once. Done sends the ids to the server, and onSuccess stores
 * them again and closes.
 */
public class TeamActivity extends android.support.v7.app.AppCompatActivity implements TaskResult.TaskCallback {

    private static final String TAG = "TeamActivity";

    /**
     * Request codes that openTeamPicker passes to startActivityForResult; onActivityResult
     * compares requestCode against them to choose which slot the pick fills. The four values must
     * stay distinct, or two slots would run the same branch.
     */
    public static int REQUEST_PRIMARY_TEAM = 1;
    public static int REQUEST_FOLLOWED_TEAM1 = 2;
    public static int REQUEST_FOLLOWED_TEAM2 = 3;
    public static int REQUEST_FOLLOWED_TEAM3 = 4;


    /**
     * Set to this in onCreate. The anonymous listeners and dialog handlers use it for preferences,
     * the database and XmppManager, so it is null until onCreate has run.
     */
    Context context;

    /**
     * Each followed slot's icon background switches between add_icon (empty slot, next tap opens
     * the picker) and cross_icon (filled slot, next tap removes). The primary icon is instead
     * hidden once a team is drawn.
     */
    ImageView primaryLogo, primaryClose, followed1Logo, followed1Close, followed2Logo, followed2Close, followed3Logo, followed3Close;

    /**
     * The addX texts are the empty-slot prompts; each is hidden when its slot shows a team and
     * shown again when the slot is cleared.
     */
    TextView primaryName, addPrimaryText, followed1Name, addFollowed1Text, followed2Name, addFollowed2Text, followed3Name, addFollowed3Text;

    /**
     * Only read by saveTeamProfile, which posts them as the latitude and longitude fields.
     */
    double latitude = 0.0, longitude = 0.0;

    /**
     * Working copies of the four slots. onCreate loads them from AppPreferences, picks and
     * removals change them, saveTeamProfile posts them and onSuccess writes them back.
     */
    int primaryTeamId = 0, followedTeamId1 = 0, followedTeamId2 = 0, followedTeamId3 = 0;

    /**
     * Kept from onCreateOptionsMenu so onActivityResult can reveal the Done item after a primary
     * team is picked; that call needs the menu to have been created first.
     */
    private Menu optionsMenu;
    /**
     * Tapping a card always opens the picker for its slot, whether the slot is empty or filled.
     */
    CardView primaryCard, followedCard1, followedCard2, followedCard3;

    RelativeLayout profileLayout;

    /**
     * Set true by each pick that fills a slot and by each removal; Done reads it to choose between
     * sending and the no-change dialog. Nothing here sets it back to false, and a successful save
     * closes the activity.
     */
    boolean teamChanged = false;

    /**
     * Leaves without sending anything. Picks and removals made here are already in AppPreferences,
     * but the server copy is only updated through Done.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Finds the views, copies the stored ids into the fields, attaches the listeners and then
     * draws each filled slot. Loading the fields here matters: a slot the user never touches is
     * still posted with its stored id by saveTeamProfile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_profile);

        context = this;

        primaryCard = (CardView) findViewById(R.id.primaryteam);
        followedCard1 = (CardView) findViewById(R.id.followed1);
        followedCard2 = (CardView) findViewById(R.id.followed2);
        followedCard3 = (CardView) findViewById(R.id.followed3);

        profileLayout = (RelativeLayout) findViewById(R.id.myprofile);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and behaves like
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        // The profile block in the shared layout is hidden on this screen.
        profileLayout.setVisibility(View.GONE);
        getSupportActionBar().setTitle(R.string.myteamactivity);

        primaryLogo = (ImageView) findViewById(R.id.primaryteamlogo);
        addPrimaryText = (TextView) findViewById(R.id.addprimaryteam);
        primaryName = (TextView) findViewById(R.id.primaryteamname);
        primaryClose = (ImageView) findViewById(R.id.primaryclose);

        addFollowed1Text = (TextView) findViewById(R.id.addfollowed1);
        addFollowed2Text = (TextView) findViewById(R.id.addfollowed2);
        addFollowed3Text = (TextView) findViewById(R.id.addfollowed3);

        followed1Logo = (ImageView) findViewById(R.id.followed1logo);
        followed1Close = (ImageView) findViewById(R.id.followed1close);
        followed1Name = (TextView) findViewById(R.id.followed1title);

        followed2Logo = (ImageView) findViewById(R.id.followed2logo);
        followed2Close = (ImageView) findViewById(R.id.followed2close);
        followed2Name = (TextView) findViewById(R.id.followed2title);

        followed3Logo = (ImageView) findViewById(R.id.followed3logo);
        followed3Close = (ImageView) findViewById(R.id.followed3close);
        followed3Name = (TextView) findViewById(R.id.followed3title);

        // The fields start equal to the stored ids. For example, with stored primary 5 and
        // followed1 0, primaryTeamId becomes 5 and followedTeamId1 0; if only followed2 is then
        // changed, Done still posts 5 and 0 for those two slots.
        primaryTeamId = AppPreferences.getPrimaryTeam(TeamActivity.this);
        followedTeamId1 = AppPreferences.getFollowed1Team(TeamActivity.this);
        followedTeamId2 = AppPreferences.getFollowed2Team(TeamActivity.this);
        followedTeamId3 = AppPreferences.getFollowed3Team(TeamActivity.this);

        // The primary icon only opens the picker. This screen has no removal path for the primary
        // slot, and the icon is hidden once a primary team is drawn.
        primaryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openTeamPicker(REQUEST_PRIMARY_TEAM);

            }
        });

        // The followed1 icon removes when the slot's stored flag is set and opens the picker
        // otherwise. The flag decides rather than the field or the icon, so the handler follows
        // the last value written to preferences.
        followed1Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppPreferences.isFollowed1Team(context)){

                    // Rooms are looked up by the stored team id and the jid. The jid is the
                    // username with "@chat.service.example" appended, the same form sent as "jid"
                    // in saveTeamProfile.
                    final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getFollowed1Team(context), AppPreferences.getUsername(context)+"@chat.service.example");

                    // The team has rooms, so the slot is only cleared if the user answers Yes; No
                    // leaves both the rooms and the slot unchanged.
                    if(teams.size()>0) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                        dialogBuilder.setTitle(R.string.changeteam);

                        AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                        // No item listener is given, so the dialog itself runs no code on a row
                        // tap. The Yes handler reads each room's isSelected() afterwards.
                        dialogBuilder.setAdapter(adapter, null);

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Each room whose isSelected() is true is deleted and every other
                                // room is left. An exception on one room is printed and the loop
                                // moves on, so one failing room does not stop the slot from being
                                // cleared.
                                for (int i = 0; i < teams.size(); i++) {
                                    try {

                                        if (teams.get(i).isSelected()) {

                                            XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                        } else {
                                            XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                // The field, the stored id and the flag are all cleared, so
                                // onCreate, this handler and saveTeamProfile all treat the slot as
                                // empty afterwards.
                                followedTeamId1 = 0;

                                AppPreferences.setFollowed1Team(context, followedTeamId1);

                                AppPreferences.setFollowed1TeamFlag(context, false);

                                // Restores the empty look: logo and name hidden, add prompt shown
                                // and the icon set to add_icon, matching the cleared flag that
                                // makes the next tap open the picker.
                                followed1Logo.setVisibility(View.GONE);
                                followed1Close.setBackgroundResource(R.drawable.add_icon);
                                followed1Name.setVisibility(View.GONE);
                                addFollowed1Text.setVisibility(View.VISIBLE);

                                // A removal is a change too: Done then sends it (the stored
                                // team would come back from the server at the next login).
                                teamChanged = true;

                            }
                        });

                        // No does nothing further; the dialog closes and the slot keeps its team.
                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = dialogBuilder.create();

                        alert.show();
                    }
                    else{
                        // No rooms are stored for this team, so the slot is cleared at once, with
                        // no dialog and no XMPP calls.
                        followedTeamId1 = 0;

                        AppPreferences.setFollowed1Team(context, followedTeamId1);

                        AppPreferences.setFollowed1TeamFlag(context, false);

                        followed1Logo.setVisibility(View.GONE);
                        followed1Close.setBackgroundResource(R.drawable.add_icon);
                        followed1Name.setVisibility(View.GONE);
                        addFollowed1Text.setVisibility(View.VISIBLE);

                        teamChanged = true;
                    }

                }
                else{
                    // Empty slot: the icon works as an add button for followed slot 1.
                    openTeamPicker(REQUEST_FOLLOWED_TEAM1);
                }
            }
        });

        // Same remove-or-add flow as followed1, applied to the second slot's field, stored id,
        // flag and views.
        followed2Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppPreferences.isFollowed2Team(context)){

                    final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getFollowed2Team(context), AppPreferences.getUsername(context)+"@chat.service.example");

                    if(teams.size()>0) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                        dialogBuilder.setTitle(R.string.changeteam);

                        AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                        dialogBuilder.setAdapter(adapter, null);

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Rooms are deleted or left before the slot is cleared, and each
                                // room's exception is caught on its own, as for followed1.
                                for (int i = 0; i < teams.size(); i++) {
                                    try {

                                        if (teams.get(i).isSelected()) {

                                            XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                        } else {
                                            XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                followedTeamId2 = 0;

                                AppPreferences.setFollowed2Team(context, followedTeamId2);

                                AppPreferences.setFollowed2TeamFlag(context, false);

                                followed2Logo.setVisibility(View.GONE);
                                followed2Close.setBackgroundResource(R.drawable.add_icon);
                                followed2Name.setVisibility(View.GONE);
                                addFollowed2Text.setVisibility(View.VISIBLE);

                                teamChanged = true;

                            }
                        });

                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = dialogBuilder.create();

                        alert.show();
                    }
                    else{
                        followedTeamId2 = 0;

                        AppPreferences.setFollowed2Team(context, followedTeamId2);

                        AppPreferences.setFollowed2TeamFlag(context, false);

                        followed2Logo.setVisibility(View.GONE);
                        followed2Close.setBackgroundResource(R.drawable.add_icon);
                        followed2Name.setVisibility(View.GONE);
                        addFollowed2Text.setVisibility(View.VISIBLE);

                        teamChanged = true;
                    }

                }
                else{
                    openTeamPicker(REQUEST_FOLLOWED_TEAM2);
                }

            }
        });

        // Third followed slot, with the same remove-or-add flow as the first two.
        followed3Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppPreferences.isFollowed3Team(context)){
                    final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getFollowed3Team(context), AppPreferences.getUsername(context)+"@chat.service.example");

                    if(teams.size()>0) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                        dialogBuilder.setTitle(R.string.changeteam);

                        AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                        dialogBuilder.setAdapter(adapter, null);

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                for (int i = 0; i < teams.size(); i++) {
                                    try {

                                        if (teams.get(i).isSelected()) {

                                            XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                        } else {
                                            XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                followedTeamId3 = 0;

                                AppPreferences.setFollowed3Team(context, followedTeamId3);

                                AppPreferences.setFollowed3TeamFlag(context, false);

                                followed3Logo.setVisibility(View.GONE);
                                followed3Close.setBackgroundResource(R.drawable.add_icon);
                                followed3Name.setVisibility(View.GONE);
                                addFollowed3Text.setVisibility(View.VISIBLE);

                                teamChanged = true;

                            }
                        });

                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = dialogBuilder.create();

                        alert.show();
                    }
                    else{
                        followedTeamId3 = 0;

                        AppPreferences.setFollowed3Team(context, followedTeamId3);

                        AppPreferences.setFollowed3TeamFlag(context, false);

                        followed3Logo.setVisibility(View.GONE);
                        followed3Close.setBackgroundResource(R.drawable.add_icon);
                        followed3Name.setVisibility(View.GONE);
                        addFollowed3Text.setVisibility(View.VISIBLE);

                        teamChanged = true;
                    }

                }
                else{
                    openTeamPicker(REQUEST_FOLLOWED_TEAM3);
                }

            }
        });

        // Each card opens the picker with its own slot's request code; filling or replacing the
        // slot happens later in onActivityResult.
        primaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openTeamPicker(REQUEST_PRIMARY_TEAM);

            }
        });


        followedCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openTeamPicker(REQUEST_FOLLOWED_TEAM1);

            }
        });

        followedCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openTeamPicker(REQUEST_FOLLOWED_TEAM2);

            }
        });

        followedCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openTeamPicker(REQUEST_FOLLOWED_TEAM3);

            }
        });

        // A slot is drawn only when its flag is set and getMyTeams finds the id in the local
        // database. If no row comes back, the slot keeps the layout's default look even though an
        // id is stored.
        if(AppPreferences.isPrimaryTeam(context)){
            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getPrimaryTeam(context));

            if(teamItems.size()>0) {
                primaryLogo.setVisibility(View.VISIBLE);
                primaryName.setVisibility(View.VISIBLE);
                primaryName.setText(teamItems.get(0).getName());
                addPrimaryText.setVisibility(View.GONE);
                primaryClose.setVisibility(View.GONE);
                // getCode() of the first matching TeamItem is given to Glide as the logo source.
                // Glide loads it asynchronously and sets the image when the load finishes.
                com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(primaryLogo);
            }
        }


        // Followed slots are drawn the same way, and their icon also switches to cross_icon so it
        // shows a remove mark; the icon's tap handler still decides by the stored flag.
        if(AppPreferences.isFollowed1Team(context)){
            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed1Team(context));

            if(teamItems.size()>0) {
                followed1Logo.setVisibility(View.VISIBLE);
                followed1Close.setBackgroundResource(R.drawable.cross_icon);
                followed1Name.setVisibility(View.VISIBLE);
                addFollowed1Text.setVisibility(View.GONE);
                followed1Name.setText(teamItems.get(0).getName());
                com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed1Logo);
            }
        }

        if(AppPreferences.isFollowed2Team(context)){
            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed2Team(context));

            if(teamItems.size()>0) {
                followed2Logo.setVisibility(View.VISIBLE);
                followed2Close.setBackgroundResource(R.drawable.cross_icon);
                followed2Name.setVisibility(View.VISIBLE);
                addFollowed2Text.setVisibility(View.GONE);
                followed2Name.setText(teamItems.get(0).getName());
                com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed2Logo);
            }
        }

        if(AppPreferences.isFollowed3Team(context)){
            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed3Team(context));

            if(teamItems.size()>0) {
                followed3Logo.setVisibility(View.VISIBLE);
                followed3Close.setBackgroundResource(R.drawable.cross_icon);
                followed3Name.setVisibility(View.VISIBLE);
                addFollowed3Text.setVisibility(View.GONE);
                followed3Name.setText(teamItems.get(0).getName());
                com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed3Logo);
            }
        }

    }


    /**
     * Starts TeamCategoryActivity with the extras value=2 and isteamselection=true. The chosen
     * team comes back in onActivityResult as the int extra teamid, keyed by the request code given
     * here.
     */
    private void openTeamPicker(int requestForTeam){
        Intent reg = new Intent(context, TeamCategoryActivity.class).putExtra("value", 2).putExtra("isteamselection", true);
        startActivityForResult(reg,requestForTeam);
    }

    /**
     * Done is shown only if a primary-team flag was stored when the menu was built. As a result,
     * the first save cannot be sent until a primary team has been picked, and onActivityResult
     * reveals the item at that point.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_number, menu);

        final MenuItem doneItem = menu.findItem(R.id.action_menu_done);

        if(AppPreferences.isPrimaryTeam(context))
            doneItem.setVisible(true);
        else
            doneItem.setVisible(false);

        ((TextView)doneItem.getActionView().findViewById(R.id.text1)).setText("Done");
        // An item with a custom action view does not send taps to onOptionsItemSelected by itself.
        // This listener forwards the tap through performIdentifierAction, which reaches the
        // action_menu_done case below.
        doneItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.performIdentifierAction(doneItem.getItemId(), 0);
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_menu_done:

                try{

                    // Offline: a toast is shown, nothing is sent, and teamChanged keeps its value
                    // so Done can be pressed again later.
                    if(TrafficStatsHelper.isNetworkConnected(context)) {

                        // An unregistered user gets no message; the case still returns true with
                        // nothing sent.
                        if(AppPreferences.isAlreadyRegister(context)) {

                            // teamChanged is set by a successful pick and by a removal. It
                            // reflects the latest action on this screen, not a comparison with
                            // what the server holds.
                            if(teamChanged){

                                saveTeamProfile();
                            }
                            else{
                                showNoChangeDialog();
                            }
                        }
                    }else {
                        Toast.makeText(context,R.string.internetconnection, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex){
                    // Any exception from the checks or from building the request is printed, and
                    // the tap is still reported as handled.
                    ex.printStackTrace();
                }

                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves the slot, preferences and
     * teamChanged unchanged. data is read inside dialog handlers that run later, which is why it
     * is final.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (resultCode == RESULT_OK) {

            if(requestCode == REQUEST_PRIMARY_TEAM){

                // The rooms looked up belong to the team currently stored as primary, the one
                // about to be replaced, not to the new pick. For example, with stored primary 7
                // and a pick of 12, if team 7 has rooms the dialog appears, and Yes deletes or
                // leaves them before 12 is stored.
                final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getPrimaryTeam(context), AppPreferences.getUsername(context)+"@chat.service.example");

                if(teams.size()>0) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                    dialogBuilder.setTitle(R.string.changeteam);

                    AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                    dialogBuilder.setAdapter(adapter, null);

                    dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A teamid of 0, which is also what a missing extra gives, only clears
                            // the primary flag; the stored id and the field keep their old values.
                            if(data.getIntExtra("teamid", 0)!=0) {

                                for (int i = 0; i < teams.size(); i++) {
                                    try {

                                        if (teams.get(i).isSelected()) {

                                            XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                        } else {
                                            XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The new id goes to the field and to preferences, and the flag
                                // follows it; the flag is true here because 0 was excluded just
                                // above.
                                primaryTeamId = data.getIntExtra("teamid", 0);

                                AppPreferences.setPrimaryTeam(context, primaryTeamId);

                                if (primaryTeamId != 0) {
                                    AppPreferences.setPrimaryTeamFlag(context, true);
                                } else {
                                    AppPreferences.setPrimaryTeamFlag(context, false);
                                }

                                // The first row getMyTeams returns for the new id supplies the
                                // name and logo shown in the slot.
                                List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(primaryTeamId);

                                primaryLogo.setVisibility(View.VISIBLE);
                                primaryName.setVisibility(View.VISIBLE);
                                primaryName.setText(teamItems.get(0).getName());
                                addPrimaryText.setVisibility(View.GONE);
                                // The primary icon is hidden once a team is shown, so the card is
                                // the only way to change the primary team afterwards.
                                primaryClose.setVisibility(View.GONE);
                                com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(primaryLogo);

                                // Done becomes visible now, because onCreateOptionsMenu only
                                // showed it if a primary team was already stored; this uses
                                // optionsMenu, so the menu must exist by the time the picker
                                // returns.
                                optionsMenu.findItem(R.id.action_menu_done).setVisible(true);
                                teamChanged = true;
                            }
                            else {
                                AppPreferences.setPrimaryTeamFlag(context, false);
                            }

                        }
                    });

                    // No keeps the old primary team and its rooms; the new pick is dropped and
                    // teamChanged is left as it was.
                    dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alert = dialogBuilder.create();

                    alert.show();
                }
                else{

                    // The old primary team has no rooms, as when no primary was stored yet, so the
                    // new id is taken at once without a dialog.
                    if(data.getIntExtra("teamid", 0)!=0) {


                        primaryTeamId = data.getIntExtra("teamid", 0);

                        AppPreferences.setPrimaryTeam(context, primaryTeamId);

                        teamChanged = true;

                        if (primaryTeamId != 0) {
                            AppPreferences.setPrimaryTeamFlag(context, true);
                        } else {
                            AppPreferences.setPrimaryTeamFlag(context, false);
                        }

                        List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(primaryTeamId);

                        primaryLogo.setVisibility(View.VISIBLE);
                        primaryName.setVisibility(View.VISIBLE);
                        primaryName.setText(teamItems.get(0).getName());
                        addPrimaryText.setVisibility(View.GONE);
                        primaryClose.setVisibility(View.GONE);
                        com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(primaryLogo);

                        optionsMenu.findItem(R.id.action_menu_done).setVisible(true);
                    }
                    else {
                        // No id came back: only the primary flag is cleared, while the stored id,
                        // the field and the Done item stay as they were.
                        AppPreferences.setPrimaryTeamFlag(context, false);
                    }
                }


            }
            else if(requestCode == REQUEST_FOLLOWED_TEAM1){

                // The slot is empty (stored id 0), so there is no previous team whose rooms need
                // handling and the pick is taken directly.
                if(AppPreferences.getFollowed1Team(context)==0){

                    if(data.getIntExtra("teamid", 0)!=0) {

                        followedTeamId1 = data.getIntExtra("teamid", 0);

                        AppPreferences.setFollowed1Team(context, followedTeamId1);

                        teamChanged = true;

                        if (followedTeamId1 != 0) {
                            AppPreferences.setFollowed1TeamFlag(context, true);
                        } else {
                            AppPreferences.setFollowed1TeamFlag(context, false);
                        }

                        List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId1);

                        followed1Logo.setVisibility(View.VISIBLE);
                        followed1Name.setVisibility(View.VISIBLE);
                        followed1Name.setText(teamItems.get(0).getName());
                        addFollowed1Text.setVisibility(View.GONE);
                        com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed1Logo);
                        // cross_icon marks the slot as filled, matching the flag set just above,
                        // which is what the icon's tap handler reads.
                        followed1Close.setBackgroundResource(R.drawable.cross_icon);

                        teamChanged = true;

                    }
                    else {
                        // The picker returned no id for an empty slot; clearing the flag keeps the
                        // slot empty.
                        AppPreferences.setFollowed1TeamFlag(context, false);
                    }
                }
                else{

                    // The slot already holds a team: that old team's rooms are looked up and, if
                    // there are any, the user is asked before the team is replaced, as for the
                    // primary slot.
                    final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getFollowed1Team(context), AppPreferences.getUsername(context)+"@chat.service.example");

                    if(teams.size()>0) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                        dialogBuilder.setTitle(R.string.changeteam);

                        AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                        dialogBuilder.setAdapter(adapter, null);

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Rooms are only deleted or left when a real id came back; with 0,
                                // Yes only clears the flag and the old team stays in the field and
                                // the stored id.
                                if(data.getIntExtra("teamid", 0)!=0) {

                                    for (int i = 0; i < teams.size(); i++) {
                                        try {

                                            if (teams.get(i).isSelected()) {

                                                XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                            } else {
                                                XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    followedTeamId1 = data.getIntExtra("teamid", 0);

                                    AppPreferences.setFollowed1Team(context, followedTeamId1);

                                    if (followedTeamId1 != 0) {
                                        AppPreferences.setFollowed1TeamFlag(context, true);
                                    } else {
                                        AppPreferences.setFollowed1TeamFlag(context, false);
                                    }

                                    List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId1);

                                    followed1Logo.setVisibility(View.VISIBLE);
                                    followed1Name.setVisibility(View.VISIBLE);
                                    followed1Name.setText(teamItems.get(0).getName());
                                    addFollowed1Text.setVisibility(View.GONE);
                                    com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed1Logo);
                                    followed1Close.setBackgroundResource(R.drawable.cross_icon);

                                    teamChanged = true;
                                }
                                else {
                                    AppPreferences.setFollowed1TeamFlag(context, false);
                                }

                            }
                        });

                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = dialogBuilder.create();

                        alert.show();
                    }
                    else{
                        // The old team has no rooms, so the new pick replaces it directly with no
                        // dialog.
                        if(data.getIntExtra("teamid", 0)!=0) {

                            followedTeamId1 = data.getIntExtra("teamid", 0);

                            AppPreferences.setFollowed1Team(context, followedTeamId1);

                            teamChanged = true;

                            if (followedTeamId1 != 0) {
                                AppPreferences.setFollowed1TeamFlag(context, true);
                            } else {
                                AppPreferences.setFollowed1TeamFlag(context, false);
                            }

                            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId1);

                            followed1Logo.setVisibility(View.VISIBLE);
                            followed1Name.setVisibility(View.VISIBLE);
                            followed1Name.setText(teamItems.get(0).getName());
                            addFollowed1Text.setVisibility(View.GONE);
                            com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed1Logo);
                            followed1Close.setBackgroundResource(R.drawable.cross_icon);

                        }
                        else {
                            AppPreferences.setFollowed1TeamFlag(context, false);
                        }
                    }


                }

            }
            else if(requestCode == REQUEST_FOLLOWED_TEAM2){

                // Second followed slot, handled in three cases as for the first: an empty slot, a
                // filled slot with rooms (dialog) and a filled slot without rooms.
                if(AppPreferences.getFollowed2Team(context)==0){

                    if(data.getIntExtra("teamid", 0)!=0) {

                        followedTeamId2 = data.getIntExtra("teamid", 0);

                        AppPreferences.setFollowed2Team(context, followedTeamId2);

                        teamChanged = true;

                        if (followedTeamId2 != 0) {
                            AppPreferences.setFollowed2TeamFlag(context, true);
                        } else {
                            AppPreferences.setFollowed2TeamFlag(context, false);
                        }

                        List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId2);

                        followed2Logo.setVisibility(View.VISIBLE);
                        followed2Name.setVisibility(View.VISIBLE);
                        addFollowed2Text.setVisibility(View.GONE);
                        followed2Name.setText(teamItems.get(0).getName());

                        com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed2Logo);

                        followed2Close.setBackgroundResource(R.drawable.cross_icon);

                        teamChanged = true;

                    }
                    else {
                        AppPreferences.setFollowed2TeamFlag(context, false);
                    }
                }
                else{

                    // Rooms of the team being replaced in slot 2, looked up before the new id is
                    // stored.
                    final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getFollowed2Team(context), AppPreferences.getUsername(context)+"@chat.service.example");

                    if(teams.size()>0) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                        dialogBuilder.setTitle(R.string.changeteam);

                        AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                        dialogBuilder.setAdapter(adapter, null);

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(data.getIntExtra("teamid", 0)!=0) {

                                    for (int i = 0; i < teams.size(); i++) {
                                        try {

                                            if (teams.get(i).isSelected()) {

                                                XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                            } else {
                                                XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    followedTeamId2 = data.getIntExtra("teamid", 0);

                                    AppPreferences.setFollowed2Team(context, followedTeamId2);

                                    teamChanged = true;


                                    if (followedTeamId2 != 0) {
                                        AppPreferences.setFollowed2TeamFlag(context, true);
                                    } else {
                                        AppPreferences.setFollowed2TeamFlag(context, false);
                                    }

                                    List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId2);

                                    followed2Logo.setVisibility(View.VISIBLE);
                                    followed2Name.setVisibility(View.VISIBLE);
                                    addFollowed2Text.setVisibility(View.GONE);
                                    followed2Name.setText(teamItems.get(0).getName());

                                    com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed2Logo);

                                    followed2Close.setBackgroundResource(R.drawable.cross_icon);

                                    teamChanged = true;
                                }
                                else {
                                    AppPreferences.setFollowed2TeamFlag(context, false);
                                }

                            }
                        });

                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = dialogBuilder.create();

                        alert.show();
                    }
                    else{
                        if(data.getIntExtra("teamid", 0)!=0) {

                            followedTeamId2 = data.getIntExtra("teamid", 0);

                            AppPreferences.setFollowed2Team(context, followedTeamId2);

                            teamChanged = true;


                            if (followedTeamId2 != 0) {
                                AppPreferences.setFollowed2TeamFlag(context, true);
                            } else {
                                AppPreferences.setFollowed2TeamFlag(context, false);
                            }

                            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId2);

                            followed2Logo.setVisibility(View.VISIBLE);
                            followed2Name.setVisibility(View.VISIBLE);
                            addFollowed2Text.setVisibility(View.GONE);
                            followed2Name.setText(teamItems.get(0).getName());

                            com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed2Logo);

                            followed2Close.setBackgroundResource(R.drawable.cross_icon);

                            teamChanged = true;
                        }
                        else {
                            AppPreferences.setFollowed2TeamFlag(context, false);
                        }
                    }


                }

            }
            else if(requestCode == REQUEST_FOLLOWED_TEAM3){

                // Third followed slot, with the same three cases as the other followed slots.
                if(AppPreferences.getFollowed3Team(context)==0){

                    if(data.getIntExtra("teamid", 0)!=0) {

                        followedTeamId3 = data.getIntExtra("teamid", 0);

                        AppPreferences.setFollowed3Team(context, followedTeamId3);

                        teamChanged = true;

                        if (followedTeamId3 != 0) {
                            AppPreferences.setFollowed3TeamFlag(context, true);
                        } else {
                            AppPreferences.setFollowed3TeamFlag(context, false);
                        }

                        List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId3);

                        followed3Logo.setVisibility(View.VISIBLE);
                        followed3Name.setVisibility(View.VISIBLE);
                        addFollowed3Text.setVisibility(View.GONE);
                        followed3Name.setText(teamItems.get(0).getName());

                        com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed3Logo);

                        followed3Close.setBackgroundResource(R.drawable.cross_icon);

                        teamChanged = true;

                    }
                    else {
                        AppPreferences.setFollowed3TeamFlag(context, false);
                    }
                }
                else{

                    // Rooms of the team being replaced in slot 3; the Yes handler below deletes or
                    // leaves them before storing the new id.
                    final List<CountryInfo> teams = DatabaseHelper.getInstance(context).getRoomsForTeam(AppPreferences.getFollowed3Team(context), AppPreferences.getUsername(context)+"@chat.service.example");

                    if(teams.size()>0) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamActivity.this.context);

                        dialogBuilder.setTitle(R.string.changeteam);

                        AvatarListAdapter adapter = new AvatarListAdapter(context, teams);
                        dialogBuilder.setAdapter(adapter, null);

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(data.getIntExtra("teamid", 0)!=0) {

                                    for (int i = 0; i < teams.size(); i++) {
                                        try {

                                            if (teams.get(i).isSelected()) {

                                                XmppManager.getInstance(context).deleteRoom(teams.get(i).getJid(), 2, false, false);

                                            } else {
                                                XmppManager.getInstance(context).leaveRoom(teams.get(i).getJid(), 2, false, false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    followedTeamId3 = data.getIntExtra("teamid", 0);

                                    AppPreferences.setFollowed3Team(context, followedTeamId3);
                                    teamChanged = true;


                                    if (followedTeamId3 != 0) {
                                        AppPreferences.setFollowed3TeamFlag(context, true);
                                    } else {
                                        AppPreferences.setFollowed3TeamFlag(context, false);
                                    }

                                    List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId3);

                                    followed3Logo.setVisibility(View.VISIBLE);
                                    followed3Name.setVisibility(View.VISIBLE);
                                    addFollowed3Text.setVisibility(View.GONE);
                                    followed3Name.setText(teamItems.get(0).getName());

                                    com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed3Logo);

                                    followed3Close.setBackgroundResource(R.drawable.cross_icon);

                                    teamChanged = true;
                                }
                                else {
                                    AppPreferences.setFollowed3TeamFlag(context, false);
                                }

                            }
                        });

                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert = dialogBuilder.create();

                        alert.show();
                    }
                    else{
                        if(data.getIntExtra("teamid", 0)!=0) {

                            followedTeamId3 = data.getIntExtra("teamid", 0);

                            AppPreferences.setFollowed3Team(context, followedTeamId3);

                            teamChanged = true;


                            if (followedTeamId3 != 0) {
                                AppPreferences.setFollowed3TeamFlag(context, true);
                            } else {
                                AppPreferences.setFollowed3TeamFlag(context, false);
                            }

                            List<TeamItem> teamItems = DatabaseHelper.getInstance(context).getMyTeams(followedTeamId3);

                            followed3Logo.setVisibility(View.VISIBLE);
                            followed3Name.setVisibility(View.VISIBLE);
                            addFollowed3Text.setVisibility(View.GONE);
                            followed3Name.setText(teamItems.get(0).getName());

                            com.bumptech.glide.Glide.with(context).load(teamItems.get(0).getCode()).into(followed3Logo);

                            followed3Close.setBackgroundResource(R.drawable.cross_icon);

                            teamChanged = true;

                        }
                        else {
                            AppPreferences.setFollowed3TeamFlag(context, false);
                        }
                    }


                }
            }

        }

    }


    /**
     * Builds one JSON object holding the user's identity, the four slot fields and contact and
     * location values read from AppPreferences, then hands it to SendJsonTask. The team ids come
     * from the fields; the pick and removal handlers keep them equal to the stored ids.
     */
    private void saveTeamProfile(){

        try {

            JSONObject postBody = new JSONObject();

            postBody.put("jid", AppPreferences.getUsername(this)+"@chat.service.example");

            postBody.put("username", AppPreferences.getUsername(this));

            postBody.put("name", AppPreferences.getNickname(this));

            // Each slot is posted as its int field, so an empty slot is sent as 0.
            postBody.put("primaryteam", primaryTeamId);

            postBody.put("followedteam1", followedTeamId1);

            postBody.put("followedteam2", followedTeamId2);

            postBody.put("followedteam3", followedTeamId3);

            postBody.put("latitude", latitude);

            postBody.put("longitude", longitude);

            postBody.put("city", AppPreferences.getCity(this));

            postBody.put("state",  AppPreferences.getState(this));

            postBody.put("country",  AppPreferences.getCountry(this));

            postBody.put("mobile",  AppPreferences.getMobile(this));

            postBody.put("mobilewithcc",  AppPreferences.getMobileWithCc(this));

            postBody.put("countrycode",  AppPreferences.getCountryCode(this));


            // birthday is always posted as 0 from this screen.
            postBody.put("birthday",  0);

            postBody.put("email",  AppPreferences.getEmail(this));

            postBody.put("shortcode", AppPreferences.getCCode(this));

            // Runs SendJsonTask with the tag teamsave and a loader text, passing this activity,
            // which implements TaskResult.TaskCallback, twice. Nothing here waits for the reply,
            // and the screen stays open until onSuccess closes it.
            new SendJsonTask(TeamActivity.this, TeamActivity.this, "teamsave", postBody, getString(R.string.teamsaveloader), true).execute();
        } catch (JSONException e) {
            // In org.json, put throws only for a null key or a non-finite number such as NaN. If
            // that happens the request is not sent and only a stack trace is printed.
            e.printStackTrace();
        }

    }

    /**
     * Shown by Done when teamChanged is false; its Ok button only closes it.
     */
    private void showNoChangeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.no_team_change);
        builder.setPositiveButton("Ok", new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * tag is not checked, so every success reported to this activity is handled as a team save. A
     * null response is ignored, with no message and the screen left open.
     */
    @Override
    public void onSuccess(Object tag, Object response) {

        if(response != null) {

            try {
                // The cast expects a JSONObject; any other type throws ClassCastException, which
                // the catch below prints, and the screen stays open.
                JSONObject jsonResponse = (JSONObject) response;

                // optBoolean gives false when success is missing or not a boolean, which leads to
                // the error toast.
                if (jsonResponse.optBoolean("success")) {

                    // If responseData is missing or empty, the optJSONObject(0) call on the next
                    // line ends in a NullPointerException. The outer catch prints it, so nothing
                    // below runs and the activity stays open.
                    JSONArray dataArray = jsonResponse.optJSONArray("responseData");

                    // optString gives an empty value rather than throwing if nickname is absent
                    // from the first responseData object.
                    AppPreferences.setBanterNickname(context, dataArray.optJSONObject(0).optString("nickname"));

                    try {
                        // The stored status is sent again through XmppManager. A SaslAuthException
                        // here has its own catch, so the team ids below are still saved.
                        XmppManager.getInstance(TeamActivity.this).setStatus(AppPreferences.getStatus(context));
                    } catch (SaslAuthException e) {
                        e.printStackTrace();
                    }

                    // Each field is written back with a flag derived from it. For example,
                    // followedTeamId2 = 0 stores id 0 and flag false, while 9 stores 9 and true.
                    AppPreferences.setPrimaryTeam(context, primaryTeamId);

                    if (primaryTeamId != 0) {
                        AppPreferences.setPrimaryTeamFlag(context, true);
                    } else {
                        AppPreferences.setPrimaryTeamFlag(context, false);
                    }

                    AppPreferences.setFollowed1Team(context, followedTeamId1);

                    if (followedTeamId1 != 0) {
                        AppPreferences.setFollowed1TeamFlag(context, true);
                    } else {
                        AppPreferences.setFollowed1TeamFlag(context, false);
                    }

                    AppPreferences.setFollowed2Team(context, followedTeamId2);

                    if (followedTeamId2 != 0) {
                        AppPreferences.setFollowed2TeamFlag(context, true);
                    } else {
                        AppPreferences.setFollowed2TeamFlag(context, false);
                    }

                    AppPreferences.setFollowed3Team(context, followedTeamId3);

                    if (followedTeamId3 != 0) {
                        AppPreferences.setFollowed3TeamFlag(context, true);
                    } else {
                        AppPreferences.setFollowed3TeamFlag(context, false);
                    }
                    AppPreferences.setBanterNickname(context,dataArray.optJSONObject(0).optString("nickname"));
                    // The activity closes only after every preference write above has run.
                    finish();
                } else {
                    // success was false: a short toast appears, the screen stays open and
                    // teamChanged stays set, so Done can send again.
                    Toast.makeText(context,R.string.something,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures from the task do not change the screen: no message is shown and the activity stays
     * open.
     */
    @Override
    public void onFailure(Exception exception) {

    }
}
