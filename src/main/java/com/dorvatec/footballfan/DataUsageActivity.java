/*
 * Lets the user choose which media types download automatically on mobile data, Wi-Fi and roaming,
 * each stored in AppPreferences as a JSON array of booleans, one per entry of the autodownload
 * string array. onCreate turns each stored array into a summary line in its status TextView. Each
 * of the three cards opens showMediaDialog with either the stored array or a fresh all-false copy.
 * The dialog writes ticks straight into that array and, on OK, saves it under the preference
 * chosen by the status TextView it was given, then rebuilds that view's summary. The network usage
 * card opens NetworkUsageActivity, while both location cards have empty click handlers.
 */
package com.dorvatec.footballfan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvatec.footballfan.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class DataUsageActivity extends AppCompatActivity {
    CardView networkUsageCard;
    CardView mobileDataCard;
    CardView wifiCard;
    CardView roamingCard;
    CardView locationCard;
    CardView locationSyncCard;
    TextView mobileDataStatus;
    TextView wifiStatus;
    TextView roamingStatus;
    TextView locationStatus;
    TextView locationSyncStatus;
    /**
     * Template of four false entries, one per media type, copied whenever a network has no stored
     * preference yet; after onCreate fills it, the code only reads it through toString.
     */
    JSONArray mediaSelection;
    /**
     * Default ticks for the dialog; the card handlers pass a clone, so each dialog gets its own
     * array and this one keeps its false values.
     */
    boolean[] defaultMediaChecked = new boolean[]{false,false,false,false};

    /**
     * Shows a multi-choice list of the autodownload names. mediaArray is updated on every tick,
     * but only OK writes it to preferences; statusText both selects the preference to save and
     * receives the new summary.
     */
    public void showMediaDialog(final JSONArray mediaArray,boolean defaultChecked[],final TextView statusText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence mediaTypes[] = getResources().getStringArray(R.array.autodownload);
        builder.setTitle("Select Priority")
                .setMultiChoiceItems(mediaTypes, defaultChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                try {
                                    // which is the tapped list position, so index i of the array
                                    // stays paired with mediaTypes[i].
                                    mediaArray.put(which,isChecked);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String itemSelected = null;
                        // An identity comparison against the activity's own status views decides
                        // which preference is saved; any other TextView saves nothing and the
                        // dialog just closes.
                        if(statusText==mobileDataStatus){
                            // The array is saved and then read back from preferences to build the
                            // summary, so the label shows what was stored.
                            AppPreferences.setMobileDataMedia(DataUsageActivity.this,mediaArray.toString());
                            if(AppPreferences.getMobileDataMedia(DataUsageActivity.this)!=null){
                                try {
                                    JSONArray mobileArray = new JSONArray(AppPreferences.getMobileDataMedia(DataUsageActivity.this));
                                    for(int i=0;i<mobileArray.length();i++){
                                        if(mobileArray.optBoolean(i)){
                                            // Selected names are joined with ", "; ticks at
                                            // positions 0 and 2 give mediaTypes[0] + ", " +
                                            // mediaTypes[2].
                                            if(itemSelected!=null){
                                                itemSelected+=", "+mediaTypes[i].toString();
                                            }
                                            else{
                                                itemSelected=mediaTypes[i].toString();
                                            }
                                        }
                                    }
                                    if(itemSelected!=null){
                                        // Splitting on commas counts the joined names: fewer than
                                        // 4 pieces prints the list itself, and with all four
                                        // ticked the split gives 4 pieces and the label reads "All
                                        // media".
                                        if(itemSelected.split(",").length<4){
                                            statusText.setText(itemSelected);
                                        }
                                        else{
                                            statusText.setText("All media");
                                        }
                                    }
                                    else{
                                        // With nothing ticked, itemSelected stays null and the
                                        // label reads "No media".
                                        statusText.setText("No media");
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if(statusText==wifiStatus){
                            // Same save, read-back and summary steps as mobile data, using the
                            // Wi-Fi preference.
                            AppPreferences.setWifiDataMedia(DataUsageActivity.this,mediaArray.toString());

                            if(AppPreferences.getWifiDataMedia(DataUsageActivity.this)!=null){
                                try {
                                    JSONArray wifiArray = new JSONArray(AppPreferences.getWifiDataMedia(DataUsageActivity.this));
                                    for(int i=0;i<wifiArray.length();i++){
                                        if(wifiArray.optBoolean(i)){
                                            if(itemSelected!=null){
                                                itemSelected+=", "+mediaTypes[i].toString();
                                            }
                                            else{
                                                itemSelected=mediaTypes[i].toString();
                                            }
                                        }
                                    }
                                    if(itemSelected!=null){
                                        if(itemSelected.split(",").length<4){
                                            statusText.setText(itemSelected);
                                        }
                                        else{
                                            statusText.setText("All media");
                                        }
                                    }
                                    else{
                                        statusText.setText("No media");
                                    }

                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                        else if(statusText==roamingStatus){
                            // Same steps again for roaming, using the roaming preference.
                            AppPreferences.setRoamingDataMedia(DataUsageActivity.this,mediaArray.toString());
                            if(AppPreferences.getRoamingDataMedia(DataUsageActivity.this)!=null){
                                try {
                                    JSONArray roamingArray = new JSONArray(AppPreferences.getRoamingDataMedia(DataUsageActivity.this));
                                    for(int i=0;i<roamingArray.length();i++){
                                        if(roamingArray.optBoolean(i)){
                                            if(itemSelected!=null){
                                                itemSelected+=", "+mediaTypes[i].toString();
                                            }
                                            else{
                                                itemSelected=mediaTypes[i].toString();
                                            }
                                        }
                                    }
                                    if(itemSelected!=null){
                                        if(itemSelected.split(",").length<4){
                                            statusText.setText(itemSelected);
                                        }
                                        else{
                                            statusText.setText("All media");
                                        }
                                    }
                                    else{
                                        statusText.setText("No media");
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The dialog closes after every branch, including when parsing the stored
                        // array fails inside a try.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datausage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        networkUsageCard = (CardView)findViewById(R.id.networkusage);
        mobileDataCard = (CardView)findViewById(R.id.mobiledata);
        wifiCard = (CardView)findViewById(R.id.wifi);
        roamingCard = (CardView)findViewById(R.id.roaming);
        locationCard = (CardView)findViewById(R.id.location);
        locationSyncCard = (CardView)findViewById(R.id.locationsync);
        mobileDataStatus = (TextView)findViewById(R.id.mobiledata_status);
        wifiStatus = (TextView)findViewById(R.id.wifi_status);
        roamingStatus = (TextView)findViewById(R.id.roaming_status);
        locationStatus = (TextView)findViewById(R.id.location_status);
        locationSyncStatus = (TextView)findViewById(R.id.locationsync_status);

        try{
            // Built inside a try because JSONArray.put with an index declares JSONException; the
            // result is four false entries at indexes 0 to 3.
            mediaSelection = new JSONArray();
            mediaSelection.put(0,false);
            mediaSelection.put(1,false);
            mediaSelection.put(2,false);
            mediaSelection.put(3,false);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        networkUsageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network usage card only opens NetworkUsageActivity and passes no extras.
                startActivity(new Intent(DataUsageActivity.this,NetworkUsageActivity.class));
            }
        });

        locationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        locationSyncCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        mobileDataCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // A stored value supplies both the initial ticks and the array that collects
                    // changes, and its length sets the size of the checked array.
                    if(AppPreferences.getMobileDataMedia(DataUsageActivity.this)!=null){
                        JSONArray mobileSelection = new JSONArray(AppPreferences.getMobileDataMedia(DataUsageActivity.this));
                        boolean[] mobileSelected = new boolean[mobileSelection.length()];
                        for(int i=0;i<mobileSelection.length();i++){
                            // optBoolean gives false for an entry that is missing or is not a
                            // boolean, so such entries start unticked.
                            mobileSelected[i]=mobileSelection.optBoolean(i);
                        }
                        showMediaDialog(mobileSelection,mobileSelected,mobileDataStatus);

                    }
                    else{
                        // With nothing stored, a new array parsed from the template and a clone of
                        // the defaults are passed, so the shared defaults are never changed by the
                        // dialog.
                        showMediaDialog(new JSONArray(mediaSelection.toString()),defaultMediaChecked.clone(),mobileDataStatus);
                    }
                }
                catch (Exception e){
                    // A parse failure of the stored string is only logged, and no dialog appears.
                    e.printStackTrace();
                }

            }
        });

        // Same flow as the mobile data card, reading and saving the Wi-Fi preference.
        wifiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    if(AppPreferences.getWifiDataMedia(DataUsageActivity.this)!=null){
                        JSONArray wifiSelection = new JSONArray(AppPreferences.getWifiDataMedia(DataUsageActivity.this));
                        boolean[] wifiSelected = new boolean[wifiSelection.length()];
                        for(int i=0;i<wifiSelection.length();i++){
                            wifiSelected[i]=wifiSelection.optBoolean(i);
                        }
                        showMediaDialog(wifiSelection,wifiSelected,wifiStatus);

                    }
                    else{
                        showMediaDialog(new JSONArray(mediaSelection.toString()),defaultMediaChecked.clone(),wifiStatus);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Same flow as the mobile data card, reading and saving the roaming preference.
        roamingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    if(AppPreferences.getRoamingDataMedia(DataUsageActivity.this)!=null){
                        JSONArray roamingSelection = new JSONArray(AppPreferences.getRoamingDataMedia(DataUsageActivity.this));
                        boolean[] roamingSelected = new boolean[roamingSelection.length()];
                        for(int i=0;i<roamingSelection.length();i++){
                            roamingSelected[i]=roamingSelection.optBoolean(i);
                        }
                        showMediaDialog(roamingSelection,roamingSelected,roamingStatus);

                    }
                    else{
                        showMediaDialog(new JSONArray(mediaSelection.toString()),defaultMediaChecked.clone(),roamingStatus);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Initial summaries use the same join-and-count steps as the dialog's OK button, once for
        // each network; a network with no stored value reads "No media".
        if(AppPreferences.getMobileDataMedia(this)!=null){
            try {
                JSONArray mobileArray = new JSONArray(AppPreferences.getMobileDataMedia(this));
                CharSequence mediaTypes[] = getResources().getStringArray(R.array.autodownload);
                String itemSelected=null;

                for(int i=0;i<mobileArray.length();i++){
                    if(mobileArray.optBoolean(i)){
                        if(itemSelected!=null){
                            itemSelected+=", "+mediaTypes[i].toString();
                        }
                        else{
                            itemSelected = mediaTypes[i].toString();
                        }
                    }
                }
                if(itemSelected!=null){
                    // Same comma-count rule as the dialog: four selected names give "All media",
                    // fewer show the joined list.
                    if(itemSelected.split(",").length<4){
                        mobileDataStatus.setText(itemSelected);
                    }
                    else{
                        mobileDataStatus.setText("All media");
                    }
                }
                else{
                    mobileDataStatus.setText("No media");
                }

            }
            catch (Exception e){
                // If the stored string cannot be parsed, the error is logged and the label keeps
                // its layout text.
                e.printStackTrace();
            }
        }
        else{
            mobileDataStatus.setText("No media");
        }


        // Wi-Fi summary, built in the same way from the Wi-Fi preference.
        if(AppPreferences.getWifiDataMedia(this)!=null){
            try {
                JSONArray wifiArray = new JSONArray(AppPreferences.getWifiDataMedia(this));
                CharSequence mediaTypes[] = getResources().getStringArray(R.array.autodownload);
                String itemSelected=null;

                for(int i=0;i<wifiArray.length();i++){
                    if(wifiArray.optBoolean(i)){
                        if(itemSelected!=null){
                            itemSelected+=", "+mediaTypes[i].toString();
                        }
                        else{
                            itemSelected = mediaTypes[i].toString();
                        }
                    }
                }
                if(itemSelected!=null){
                    if(itemSelected.split(",").length<4){
                        wifiStatus.setText(itemSelected);
                    }
                    else{
                        wifiStatus.setText("All media");
                    }
                }
                else{
                    wifiStatus.setText("No media");
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            wifiStatus.setText("No media");
        }

        // Roaming summary, built in the same way from the roaming preference.
        if(AppPreferences.getRoamingDataMedia(this)!=null){
            try {
                JSONArray roamingArray = new JSONArray(AppPreferences.getRoamingDataMedia(this));
                CharSequence mediaTypes[] = getResources().getStringArray(R.array.autodownload);
                String itemSelected=null;

                for(int i=0;i<roamingArray.length();i++){
                    if(roamingArray.optBoolean(i)){
                        if(itemSelected!=null){
                            itemSelected+=", "+mediaTypes[i].toString();
                        }
                        else{
                            itemSelected = mediaTypes[i].toString();
                        }
                    }
                }
                if(itemSelected!=null){
                    if(itemSelected.split(",").length<4){
                        roamingStatus.setText(itemSelected);
                    }
                    else{
                        roamingStatus.setText("All media");
                    }
                }
                else{
                    roamingStatus.setText("No media");
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            roamingStatus.setText("No media");
        }




    }

    /**
     * The up arrow closes the screen; every other item is left to the superclass.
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
