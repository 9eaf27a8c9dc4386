/*
 * Registers a new account in the background while a progress dialog is shown. doRegister first
 * removes old profile pictures, saves the credentials and creates the XMPP account. It then seeds
 * the status list, sets the presence and nickname, and posts a "register" request to the teamsave
 * API. If the server reports success, it stores the returned nickname, the team choices and their
 * flags, and asks MessageService to create each banter room that is not yet a contact. The result
 * is success(true), failure(e), or null when there is no context or no success flag, and
 * deliverResult closes the dialog before passing it on.
 */
package com.dorvatec.footballfan.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SaslAuthException;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterTask extends ListenerTask
{
    private String username;
    private String password;
    private String displayName;
    private String token;

    /**
     * Team ids: 0 means no team is selected, which is how the matching flags are derived after
     * success.
     */
    int primaryTeam;
    int followedTeam1;
    int followedTeam2;
    int followedTeam3;

    private ProgressDialog progressDialog;

    public RegisterTask(ApiResult.Callback<Boolean> callback, Context context, String username, String password, String displayName,
                        String token,int primaryTeam, int followedTeam1, int followedTeam2,int followedTeam3)
    {
        super(callback, context);

        this.username = username;
        this.password = password;
        this.displayName = displayName;
        this.token = token;

        this.primaryTeam=primaryTeam;
        this.followedTeam1=followedTeam1;
        this.followedTeam2=followedTeam2;
        this.followedTeam3=followedTeam3;

        // The dialog is shown at construction, so the task has to be created on the UI thread.
        progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.registerloader));
    }

    public ApiResult<Boolean> doRegister(Void... params)
    {
        final Context context = getContext();
        if (context != null)
        {
            try
            {
                AppPreferences.setHelpVideo(context, true);

                //Delete the Profile Pictures/ folder if existing.

                String basePath = Environment.getExternalStorageDirectory().getPath() + File.separator;
                File profilePicsPath = new File(basePath + "FootballFan/Media/ProfilePictures/");
                // This inner try keeps a failure while removing the folder from aborting the
                // registration.
                try
                {
                    if (profilePicsPath.exists()){
                        profilePicsPath.delete();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                //Delete the cached Profile Picture if existing.
                File imgFile =  CacheDirs.getCacheFile(context, "ffprofile");

                if(imgFile.exists()){

                    imgFile.delete();
                }
                //save the user details before register is happen
                AppPreferences.saveUserDetails(context, username, password, displayName, token);
                //Call to XMPP account create
                XmppManager.getInstance(context).createAccount(username, password, displayName, token);

                AppPreferences.saveUserDetails(context, username, password, displayName, token);
                // Inserts one profile-status row for each entry of the status_items array.
                String[] status_array_items = context.getResources().getStringArray(R.array.status_items);
                List<String> status_items = Arrays.asList(status_array_items);
                for (int i = 0; i < status_items.size(); i++) {
                    DatabaseHelper.getInstance(context).insertProfileStatus(status_items.get(i));
                }
                AppPreferences.setStatus(context,context.getString(R.string.default_status));



                // Presence is set to the default status now and sent again after the server
                // confirms registration.
                XmppManager.getInstance(context).setStatus(context.getString(R.string.default_status));

                XmppManager.getInstance(context).setNickname(displayName);


                JSONObject object = new JSONObject();
                // Identity fields are read back from preferences. The jid is the stored username
                // plus the server domain.
                object.put("jid", AppPreferences.getUsername(context) + "@chat.service.example");
                object.put("username", AppPreferences.getUsername(context));
                object.put("name", AppPreferences.getNickname(context));
                object.put("primaryteam", primaryTeam);
                object.put("followedteam1", followedTeam1);
                object.put("followedteam2", followedTeam2);
                object.put("followedteam3", followedTeam3);
                // Latitude, longitude and birthday are always sent as 0. The mobile and
                // country-code values come from the temporary preference entries.
                object.put("latitude", 0);
                object.put("longitude", 0);
                object.put("city", AppPreferences.getCity(context));
                object.put("state", AppPreferences.getState(context));
                object.put("country", AppPreferences.getCountry(context));
                object.put("mobile", AppPreferences.getTempMobile(context));
                object.put("mobilewithcc", AppPreferences.getTempMobileWithCc(context));
                object.put("countrycode", AppPreferences.getTempCountryCode(context));
                object.put("birthday", 0);
                object.put("email", AppPreferences.getEmail(context));
                object.put("shortcode", AppPreferences.getTempCCode(context));
                object.put("method", "register");

                JSONObject result = XmppManager.getInstance(context).sendApiRequest("teamsave", object);

                // optBoolean gives false when the key is missing. The method then skips the whole
                // block and returns null instead of an ApiResult.
                if (result.optBoolean("success"))
                {
                    // If responseData is missing or empty, this chain yields null and throws a
                    // NullPointerException, which the outer catch turns into failure(e).
                    AppPreferences.setBanterNickname(context, result.optJSONArray("responseData").
                            optJSONObject(0).optString("nickname"));

                    try
                    {
                        // An authentication error here is only printed; registration is still
                        // reported as successful.
                        XmppManager.getInstance(context).setStatus(AppPreferences.getStatus(context));
                    }
                    catch (SaslAuthException e)
                    {
                        e.printStackTrace();
                    }

                    AppPreferences.setPrimaryTeam(context, primaryTeam);
                    // Each flag records whether a team was chosen. For example, followedTeam2 = 0
                    // stores 0 with its flag false, and any nonzero id sets the flag true.
                    if(primaryTeam!=0)
                    AppPreferences.setPrimaryTeamFlag(context, true);
                    else
                    AppPreferences.setPrimaryTeamFlag(context, false);

                    AppPreferences.setFollowed1Team(context, followedTeam1);
                    if(followedTeam1!=0)
                    AppPreferences.setFollowed1TeamFlag(context, true);
                    else
                    AppPreferences.setFollowed1TeamFlag(context, false);

                    AppPreferences.setFollowed2Team(context, followedTeam2);
                    if(followedTeam2!=0)
                    AppPreferences.setFollowed2TeamFlag(context, true);
                    else
                    AppPreferences.setFollowed2TeamFlag(context, false);

                    AppPreferences.setFollowed3Team(context, followedTeam3);
                    if(followedTeam3!=0)
                    AppPreferences.setFollowed3TeamFlag(context, true);
                    else
                    AppPreferences.setFollowed3TeamFlag(context, false);

                    AppPreferences.setBanterNickname(context, result.optJSONArray("responseData").
                            optJSONObject(0).optString("nickname"));
                    AppPreferences.setMobileSaved(context, true);

                    // A response without "banterlist" gives null, and banters.length() then
                    // throws, so the result becomes failure(e).
                    final JSONArray banters = result.optJSONArray("responseData").optJSONObject(0).optJSONArray("banterlist");

                    // Create new room(s) with room id if it not yet exists.
                    for (int i = 0; i < banters.length(); i++)
                    {
                        JSONObject item = banters.optJSONObject(i);
                        if (!(DatabaseHelper.getInstance(context).hasContact(item.optString("roomid"))))
                        {
                            // Each missing room reaches MessageService as a MESSAGE_RECEIVED
                            // intent. It carries the room id as sender, the banterinvite text, a
                            // new random id, the current time, the room name and both team ids
                            // from the item.
                            Intent intent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED", null,
                                    context, MessageService.class);
                            intent.putExtra("com.dorvatec.footballfan.From", item.optString("roomid"));
                            intent.putExtra("com.dorvatec.footballfan.MessageBody", context.getResources().getString(R.string.banterinvite));
                            intent.putExtra("com.dorvatec.footballfan.Type", 13);
                            intent.putExtra("com.dorvatec.footballfan.msgid", AppUtils.generateRandomString());
                            intent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
                            intent.putExtra("com.dorvatec.footballfan.Chat_Type", 2);
                            intent.putExtra("com.dorvatec.footballfan.Chat_Subject", item.optString("roomname"));
                            intent.putExtra("com.dorvatec.footballfan.Chat_available", 2);
                            intent.putExtra("com.dorvatec.footballfan.Chat_admin", 2);
                            intent.putExtra("com.dorvatec.footballfan.supportteam", item.optInt("supportteam"));
                            intent.putExtra("com.dorvatec.footballfan.opponentteam", item.optInt("opponentteam"));
                            context.startService(intent);
                        }
                    }
                    return ApiResult.success(true);
                }


            }
            catch (Exception e)
            {
                e.printStackTrace();
                return ApiResult.failure(e);
            }

        }

        return null;
    }

    @Override
    protected void deliverResult(ApiResult pResult)
    {
        progressDialog.dismiss();

        super.deliverResult(pResult);
    }

    public void dismissProgress()
    {
        if ((progressDialog != null) && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes the dialog and requests cancellation without interrupting the thread, so a
     * registration already in progress keeps making its calls.
     */
    public void cancelRegistration()
    {
        dismissProgress();
        cancel(false);
    }

    @Override
    public Object doInBackground(Object[] params)
    {
        return doRegister();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The cast relies on doRegister returning an ApiResult or null.
        deliverResult((ApiResult) result);
    }

}
