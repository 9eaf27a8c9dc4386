/*
 * Background IntentService that asks the config API whether the app is under maintenance, needs a
 * mandatory update or lacks profile data. It announces the result with local broadcasts and
 * records the matching flags in AppPreferences. When the server reports a newer team version, it
 * also upserts team categories and teams into the app's content provider in one batch, caches
 * their logos and stores the new version. onHandleIntent drives all of this, and
 * broadcastProfileIntent is the fallback when neither maintenance nor update applies or the
 * request reports failure.
 */
package com.dorvatec.footballfan.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MasterTeamCategoryTable;
import com.dorvatec.footballfan.database.MyTeamTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateMaintenance extends IntentService {
	/**
	 * Worker thread name handed to IntentService.
	 */
	private static final String workerName = UpdateMaintenance.class.getSimpleName();

	public UpdateMaintenance() {
		super(workerName);
	}

	/**
	 * Clears the maintenance and update flags first, so a normal response undoes an earlier
	 * maintenance or update state. For a registered user it stores both server flags and sends one
	 * broadcast for what is missing: ProfileMobile when both are false, Profile when only
	 * isprimaryteam is false, Mobile when only ismobile is false, and nothing when both are true.
	 * optBoolean reads a missing key as false, so a failure response without these keys yields
	 * ProfileMobile.
	 */
	private void broadcastProfileIntent(JSONObject response) {
		try {
			JSONObject obj = response;
			AppPreferences.setMaintenance(UpdateMaintenance.this, false);
			AppPreferences.setUpdate(UpdateMaintenance.this, false);
			if (AppPreferences.isAlreadyRegister(this)) {

				AppPreferences.setMobileSaved(UpdateMaintenance.this, obj.optBoolean("ismobile"));
				AppPreferences.setPrimaryTeamFlag(UpdateMaintenance.this, obj.optBoolean("isprimaryteam"));

				if (!obj.optBoolean("isprimaryteam") && !obj.optBoolean("ismobile")) {
					Intent i = new Intent("com.dorvatec.footballfan.ProfileMobile");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
				} else if (!obj.optBoolean("isprimaryteam")) {
					Intent i = new Intent("com.dorvatec.footballfan.Profile");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
				} else if (!obj.optBoolean("ismobile")) {
					Intent i = new Intent("com.dorvatec.footballfan.Mobile");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
				} else {
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cmd", "ffconfig"));
			params.add(new BasicNameValuePair("device", "android"));
			// Version 4 is both reported to the server and compared with manver below, so a
			// mandatory update is announced only when the server's version is above 4.
			params.add(new BasicNameValuePair("version", String.valueOf(4)));
			// With no teams stored, the version is reset to 0, so any positive server teamversion
			// starts a full team download.
			if (!DatabaseHelper.getInstance(this).hasTeams()) {
				AppPreferences.setTeamVer(this, 0);
			}
			params.add(new BasicNameValuePair("teamver", String.valueOf(AppPreferences.getTeamVer(this))));
			if (AppPreferences.isAlreadyRegister(this)) {
				params.add(new BasicNameValuePair("username", AppPreferences.getUsername(UpdateMaintenance.this)));
			} else {
				// Unregistered installs send an empty username.
				params.add(new BasicNameValuePair("username", ""));
			}
			XmppManager manager = XmppManager.getInstance(UpdateMaintenance.this);
			String data = manager.postForm("https://api.service.example/ffapi/ffapi.php", params);
			JSONObject obj = new JSONObject(data);
			if (obj.optBoolean("success")) {
				// Maintenance wins over an update, and the profile check runs only when neither
				// applies.
				if (obj.optBoolean("main")) {
					Intent i = new Intent("com.dorvatec.footballfan.Maintenance");
					AppPreferences.setMaintenance(UpdateMaintenance.this, true);
					AppPreferences.setUpdate(UpdateMaintenance.this, false);
					AppPreferences.setMaintenanceMsg(this, obj.optString("mainmsg"));
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
				} else if (obj.optBoolean("manupdate") && obj.optInt("manver") > 4) {
					Intent i = new Intent("com.dorvatec.footballfan.Update");
					AppPreferences.setMaintenance(UpdateMaintenance.this, false);
					AppPreferences.setUpdate(UpdateMaintenance.this, true);
					AppPreferences.setUpdateMsg(this, obj.optString("manmsg"));
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
				} else {
					broadcastProfileIntent(obj);
				}
				// Runs after every successful response, whichever branch ran above; a missing
				// newscategories array throws here and skips the team sync.
				AppPreferences.setNewsCategory(this, obj.optJSONArray("newscategories").toString());
				int teamver = AppPreferences.getTeamVer(this);
				// Teams are fetched and written only when the server version is newer: stored 3
				// with server 5 syncs, while 5 with 5 does not.
				if (obj.optInt("teamversion") > teamver) {
					JSONArray teams = obj.optJSONObject("responseData").optJSONArray("teams");
					JSONArray teamcategories = obj.optJSONObject("responseData").optJSONArray("teamcategories");
					// sync teams
					try {

						ArrayList<ContentProviderOperation> operationsT = new ArrayList<ContentProviderOperation>();

						Cursor c_t = null;

						// Upserts each category by categoryid. An existing row is updated through
						// its _ID and a new one is inserted; in both cases the logo is cached
						// first and its returned reference is stored.
						for (int i = 0; i < teamcategories.length(); i++) {
							c_t = getContentResolver().query(ProviderContract.MasterTeamCategory.CONTENT_URI,
									new String[]{
											BaseColumns._ID,
											"categoryname",
											"categorylogo"
									}, "categoryid=?", new String[]{String.valueOf(teamcategories.optJSONObject(i).optInt("id"))}, null);
							try {

							ContentProviderOperation cpo = null;
							if (c_t.moveToFirst()) {
								Uri uri = ContentUris.withAppendedId(ProviderContract.MasterTeamCategory.CONTENT_URI, c_t.getInt(c_t.getColumnIndex(BaseColumns._ID)));
								cpo = ContentProviderOperation.newUpdate(uri).withValues(MasterTeamCategoryTable.categoryNameLogo(
										teamcategories.optJSONObject(i).optString("name"), (AppUtils.cacheRemoteImage(this, teamcategories.optJSONObject(i).optString("name"), teamcategories.optJSONObject(i).optString("logo"))))).build();
							} else {
								cpo = ContentProviderOperation.newInsert(ProviderContract.MasterTeamCategory.CONTENT_URI).withValues(MasterTeamCategoryTable.categoryValues(teamcategories.optJSONObject(i).optInt("id"), teamcategories.optJSONObject(i).optString("name"), (AppUtils.cacheRemoteImage(this, teamcategories.optJSONObject(i).optString("name"), teamcategories.optJSONObject(i).optString("logo"))))).build();
							}
							operationsT.add(cpo);
							} finally {
								c_t.close();
							}
						}
						if (c_t != null) {
							c_t.close();
						}

						for (int i = 0; i < teams.length(); i++) {
							c_t = getContentResolver().query(ProviderContract.MyTeam.CONTENT_URI,
									new String[]{
											BaseColumns._ID,
											"categoryid",
											"teamname",
											"teamlogo",
											"multicheck",
									}, "teamid=?", new String[]{String.valueOf(teams.optJSONObject(i).optInt("id"))}, null);
							try {

							ContentProviderOperation cpo = null;

							// Existing teams keep their multicheck value; new teams are inserted
							// with 1 as the last argument of myTeamFull.
							if (c_t.moveToFirst()) {
								Uri uri = ContentUris.withAppendedId(ProviderContract.MyTeam.CONTENT_URI, c_t.getInt(c_t.getColumnIndex(BaseColumns._ID)));
								cpo = ContentProviderOperation.newUpdate(uri).withValues(MyTeamTable.myTeamCategory(
										teams.optJSONObject(i).optInt("catid"),
										teams.optJSONObject(i).optString("name"),
										teams.optJSONObject(i).optString("logo"),
										c_t.getInt(c_t.getColumnIndex("multicheck")))).build();
							} else {
								cpo = ContentProviderOperation.newInsert(ProviderContract.MyTeam.CONTENT_URI).withValues(MyTeamTable.myTeamFull(
										teams.optJSONObject(i).optInt("id"),
										teams.optJSONObject(i).optInt("catid"),
										teams.optJSONObject(i).optString("name"),
										teams.optJSONObject(i).optString("logo"), 1)).build();
							}

							operationsT.add(cpo);
							} finally {
								c_t.close();
							}
						}

						if (c_t != null) {
							c_t.close();
						}

						try {
							// Categories and teams go in one applyBatch call. If it fails, the
							// method returns before logos and teamver are updated, so the next run
							// retries the whole sync.
							this.getContentResolver().applyBatch("com.dorvatec.footballfan.provider", operationsT);
						} catch (RemoteException e) {
							e.printStackTrace();
							return;
						} catch (OperationApplicationException e) {
							e.printStackTrace();
							return;
						}


						// Each team's logo is cached again, and the returned reference is passed
						// to ContactProviderBatch.updateTeamInfo under the team id.
						for (int i = 0; i < teams.length(); i++) {
							String photo_id = AppUtils.cacheRemoteImage(this, teams.optJSONObject(i).optString("name"), teams.optJSONObject(i).optString("logo"));
							ContactProviderBatch.updateTeamInfo(this, teams.optJSONObject(i).optString("id"), photo_id);
						}
						// Saved only after the batch and logo updates have run, so a failed batch
						// leaves the old version in place.
						AppPreferences.setTeamVer(this, obj.optInt("teamversion"));
						stopSelf();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			} else {
				// An unsuccessful response still clears the maintenance and update flags and
				// checks the profile fields.
				broadcastProfileIntent(obj);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
