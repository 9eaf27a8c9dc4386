/*
 * Persists the app's user settings, account details and sign-up progress as key/value pairs in the
 * default SharedPreferences store, through static getter and setter pairs that each open that
 * store through getPrefs. Each setter writes one key with apply(), so the value is visible to
 * later reads at once and reaches disk in the background. Each getter supplies its own fallback
 * when the key is absent, so a fresh install reads 0, false, null or a few chosen defaults. The
 * username and password pass through CredentialCipher on the way in and out. Sign-up values wait
 * under temp_* keys until clearTempData promotes the phone fields and drops the rest.
 */
package com.dorvatec.footballfan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

/**
 * Holds no instance state, so every method needs a Context only to reach the shared store. Each
 * key appears as a string literal in both its getter and its setter, so renaming one side alone
 * makes reads fall back to their default.
 */
public class AppPreferences {

    /**
     * Every accessor below goes through this method, and clearAll reaches the same store directly,
     * so all keys live in one app-wide preference file.
     */
    public static SharedPreferences getPrefs(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * The flag is kept apart from the team id under primary_team, so the id can be read as 0
     * either because nothing was stored or because 0 was stored on purpose.
     */
    public static boolean isPrimaryTeam(Context ctx){
        return getPrefs(ctx).getBoolean("is_primary_team", false);
    }

    public static void setPrimaryTeamFlag(Context ctx, boolean value){
        getPrefs(ctx).edit().putBoolean("is_primary_team", value).apply();
    }

    /**
     * Returns 0 when no primary team has been saved; callers that need to tell a real id from that
     * fallback can check isPrimaryTeam first.
     */
    public static int getPrimaryTeam(Context ctx){
        return getPrefs(ctx).getInt("primary_team", 0);
    }

    public static void setPrimaryTeam(Context ctx, int value){
        getPrefs(ctx).edit().putInt("primary_team", value).apply();
    }

    /**
     * The three followed-team slots repeat the primary-team pattern. Each slot has an int id under
     * followedN_team, defaulting to 0, and a separate boolean under is_followedN_team, defaulting
     * to false. The slots are read and written independently.
     */
    public static int getFollowed1Team(Context ctx){
        return getPrefs(ctx).getInt("followed1_team", 0);
    }

    public static void setFollowed1Team(Context ctx, int value){
        getPrefs(ctx).edit().putInt("followed1_team", value).apply();
    }

    public static boolean isFollowed1Team(Context ctx){
        return getPrefs(ctx).getBoolean("is_followed1_team", false);
    }

    /**
     * Writes only the flag; the slot's team id under followed1_team is left as it was.
     */
    public static void setFollowed1TeamFlag(Context ctx, boolean value){
        getPrefs(ctx).edit().putBoolean("is_followed1_team", value).apply();
    }

    public static int getFollowed2Team(Context ctx){
        return getPrefs(ctx).getInt("followed2_team", 0);
    }

    public static void setFollowed2Team(Context ctx, int value){
        getPrefs(ctx).edit().putInt("followed2_team", value).apply();
    }

    public static boolean isFollowed2Team(Context ctx){
        return getPrefs(ctx).getBoolean("is_followed2_team", false);
    }

    public static void setFollowed2TeamFlag(Context ctx, boolean value){
        getPrefs(ctx).edit().putBoolean("is_followed2_team", value).apply();
    }

    public static int getFollowed3Team(Context ctx){
        return getPrefs(ctx).getInt("followed3_team", 0);
    }

    public static void setFollowed3Team(Context ctx, int value){
        getPrefs(ctx).edit().putInt("followed3_team", value).apply();
    }

    public static boolean isFollowed3Team(Context ctx){
        return getPrefs(ctx).getBoolean("is_followed3_team", false);
    }

    public static void setFollowed3TeamFlag(Context ctx, boolean value){
        getPrefs(ctx).edit().putBoolean("is_followed3_team", value).apply();
    }

    // User and password are stored encoded; nickname and email in plain text.
    public static void saveCredentials(Context ctx, String u, String p) {
        // Each value is passed through the cipher separately, so the two stored strings do not
        // depend on each other and getUsername and getPassword can decode them one at a time.
        String userValue = CredentialCipher.encrypt(ctx,u);
        String passwordValue = CredentialCipher.encrypt(ctx,p);
        // Both keys are put on one editor and applied together, so a reader never sees a new user
        // paired with an old password from this call.
        getPrefs(ctx).edit()
                .putString("user", userValue)
                .putString("password", passwordValue)
                .apply();
    }

    /**
     * Does the same as saveCredentials and, in the same batch, stores the nickname and email as
     * given. A null n or e removes that key, and later getters then return null.
     */
    public static void saveUserDetails(Context ctx, String u, String p, String n, String e) {
        String userValue = CredentialCipher.encrypt(ctx, u);
        String passwordValue = CredentialCipher.encrypt(ctx,p);
        getPrefs(ctx).edit()
                .putString("user", userValue)
                .putString("password", passwordValue)
                .putString("nickname", n)
                .putString("email", e)
                .apply();
    }

    /**
     * Returns null when no user was saved. Otherwise it decodes the stored user and appends a
     * fixed chat domain, so a user stored as fan42 comes back as fan42 followed by that suffix.
     */
    public static String getXmppJid(Context ctx){
        String userValue = getPrefs(ctx).getString("user", null);
        return userValue != null ? CredentialCipher.decrypt(ctx,userValue)+"@chat.service.example" : null;
    }

    /**
     * Returns the same decoded user as getXmppJid, without the domain suffix.
     */
    public static String getUsername(Context ctx){
        String userValue = getPrefs(ctx).getString("user", null);
        return userValue != null ? CredentialCipher.decrypt(ctx,userValue) : null;
    }

    /**
     * Stored as plain text under the same email key that saveUserDetails writes, so the later of
     * the two calls wins.
     */
    public static void setEmail(Context ctx, String u){
        getPrefs(ctx).edit()
                .putString("email", u)
                .apply();
    }

    public static String getEmail(Context ctx){
        return getPrefs(ctx).getString("email", null);
    }

    /**
     * Returns null when no password was stored; otherwise it decodes the stored value with the
     * same cipher that saveCredentials used.
     */
    public static String getPassword(Context ctx){
        String passwordValue = getPrefs(ctx).getString("password", null);
        return passwordValue != null ? CredentialCipher.decrypt(ctx,passwordValue) : null;
    }

    /**
     * Shares the nickname key with saveUserDetails, so whichever call runs last sets the value.
     */
    public static void setNickname(Context ctx, String u){
        getPrefs(ctx).edit()
                .putString("nickname", u)
                .apply();
    }

    public static String getNickname(Context ctx){
        return getPrefs(ctx).getString("nickname", null);
    }

    /**
     * Stored as an int under countrycode, separate from the string under ccode; clearTempData
     * fills both from their temp_* values.
     */
    public static void setCountryCode(Context ctx, int i){
        getPrefs(ctx).edit()
                .putInt("countrycode", i)
                .apply();
    }

    public static int getCountryCode(Context ctx){
        return getPrefs(ctx).getInt("countrycode", 0);
    }

    public static void setProfilePhoto(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("profilephoto", u)
                .apply();
    }

    public static int getProfilePhoto(Context ctx){
        return getPrefs(ctx).getInt("profilephoto", 0);
    }

    public static void setProfileMobile(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("profilemobile", u)
                .apply();
    }

    /**
     * Unlike most int settings here, this one falls back to 1 rather than 0 when it was never set.
     */
    public static int getProfileMobile(Context ctx){
        return getPrefs(ctx).getInt("profilemobile", 1);
    }

    public static void setProfileEmail(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("profileemail", u)
                .apply();
    }

    /**
     * Also falls back to 1, like getProfileMobile; getProfilePhoto and getProfileStatus fall back
     * to 0.
     */
    public static int getProfileEmail(Context ctx){
        return getPrefs(ctx).getInt("profileemail", 1);
    }

    public static void setProfileStatus(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("profilestatus", u)
                .apply();
    }

    public static int getProfileStatus(Context ctx){
        return getPrefs(ctx).getInt("profilestatus", 0);
    }

    public static void setReadReceipt(Context ctx, boolean u){
        getPrefs(ctx).edit()
                .putBoolean("readreceipt", u)
                .apply();
    }

    /**
     * Defaults to true, so read receipts count as on until the user saves false.
     */
    public static boolean isReadReceipt(Context ctx){
        return getPrefs(ctx).getBoolean("readreceipt", true);
    }

    public static void setEnterSend(Context ctx, boolean u){
        getPrefs(ctx).edit()
                .putBoolean("entersend", u)
                .apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isEnterSend(Context ctx){
        return getPrefs(ctx).getBoolean("entersend", false);
    }

    public static void setWallpaper(Context ctx, String u){
        getPrefs(ctx).edit()
                .putString("wallpaper", u)
                .apply();
    }

    public static String getWallpaper(Context ctx){
        return getPrefs(ctx).getString("wallpaper", null);
    }

    public static void setWallpaperType(Context ctx, int i){
        getPrefs(ctx).edit()
                .putInt("wallpaper_type", i)
                .apply();
    }

    /**
     * Paired with the wallpaper string; the type is an int defaulting to 0 while getWallpaper
     * defaults to null.
     */
    public static int getWallpaperType(Context ctx){
        return getPrefs(ctx).getInt("wallpaper_type", 0);
    }

    public static void setFontSize(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("fontsize", u)
                .apply();
    }

    public static int getFontSize(Context ctx){
        return getPrefs(ctx).getInt("fontsize", 0);
    }

    public static void setLastSeen(Context ctx, int i){
        getPrefs(ctx).edit()
                .putInt("lastseen", i)
                .apply();
    }

    public static int getLastSeen(Context ctx){
        return getPrefs(ctx).getInt("lastseen", 0);
    }

    public static void setContOne(Context ctx, boolean u){
        getPrefs(ctx).edit()
                .putBoolean("contone", u)
                .apply();
    }

    /**
     * One of the few booleans here whose fallback is true rather than false.
     */
    public static boolean isContOne(Context ctx){
        return getPrefs(ctx).getBoolean("contone", true);
    }

    /**
     * Message notification settings are stored as int codes under msgnotify, msgvibrate, msgpopup
     * and msglight, each defaulting to 0. Their meaning is set by the code that reads them.
     */
    public static void setMsgNotify(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("msgnotify", u)
                .apply();
    }

    public static int getMsgNotify(Context ctx){
        return getPrefs(ctx).getInt("msgnotify", 0);
    }

    public static int getMsgVibrate(Context ctx){
        return getPrefs(ctx).getInt("msgvibrate", 0);
    }

    public static void setMsgVibrate(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("msgvibrate", u)
                .apply();
    }

    public static int getMsgPopup(Context ctx){
        return getPrefs(ctx).getInt("msgpopup", 0);
    }

    public static void setMsgPopup(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("msgpopup", u)
                .apply();
    }

    public static int getMsgLight(Context ctx){
        return getPrefs(ctx).getInt("msglight", 0);
    }

    public static void setMsgLight(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("msglight", u)
                .apply();
    }

    /**
     * The group settings use the same four-key pattern, prefixed grp, also defaulting to 0.
     */
    public static void setGrpNotify(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("grpnotify", u)
                .apply();
    }

    public static int getGrpNotify(Context ctx){
        return getPrefs(ctx).getInt("grpnotify", 0);
    }

    public static int getGrpVibrate(Context ctx){
        return getPrefs(ctx).getInt("grpvibrate", 0);
    }

    public static void setGrpVibrate(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("grpvibrate", u)
                .apply();
    }

    public static int getGrpPopup(Context ctx){
        return getPrefs(ctx).getInt("grppopup", 0);
    }

    public static void setGrpPopup(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("grppopup", u)
                .apply();
    }

    public static int getGrpLight(Context ctx){
        return getPrefs(ctx).getInt("grplight", 0);
    }

    public static void setGrpLight(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("grplight", u)
                .apply();
    }

    /**
     * The banter settings repeat the pattern under banter-prefixed keys, with a separate nickname
     * string defaulting to null.
     */
    public static void setBanterNotify(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("banternotify", u)
                .apply();
    }

    public static int getBanterNotify(Context ctx){
        return getPrefs(ctx).getInt("banternotify", 0);
    }

    public static int getBanterVibrate(Context ctx){
        return getPrefs(ctx).getInt("bantervibrate", 0);
    }

    public static void setBanterVibrate(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("bantervibrate", u)
                .apply();
    }

    public static int getBanterPopup(Context ctx){
        return getPrefs(ctx).getInt("banterpopup", 0);
    }

    public static void setBanterPopup(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("banterpopup", u)
                .apply();
    }

    public static int getBanterLight(Context ctx){
        return getPrefs(ctx).getInt("banterlight", 0);
    }

    public static void setBanterLight(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("banterlight", u)
                .apply();
    }

    public static String getBanterNickname(Context ctx){
        return getPrefs(ctx).getString("banternickname", null);
    }

    /**
     * Kept apart from the main nickname key, so changing one leaves the other untouched.
     */
    public static void setBanterNickname(Context ctx, String nickname){
        getPrefs(ctx).edit().putString("banternickname", nickname).apply();
    }

    /**
     * Stores whatever string the caller passes, unparsed; getFanUpdateObject returns it unchanged
     * or null.
     */
    public static void setFanUpdateObject(Context ctx, String status){
        getPrefs(ctx).edit().putString("fanUpdateObject", status).apply();
    }

    public static String getFanUpdateObject(Context ctx){
        return getPrefs(ctx).getString("fanUpdateObject", null);
    }


    /**
     * The fan settings store vibrate, popup and light as ints under fan-prefixed keys, each
     * defaulting to 0.
     */
    public static int getFanVibrate(Context ctx){
        return getPrefs(ctx).getInt("fanvibrate", 0);
    }

    public static void setFanVibrate(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("fanvibrate", u)
                .apply();
    }

    public static int getFanPopup(Context ctx){
        return getPrefs(ctx).getInt("fanpopup", 0);
    }

    public static void setFanPopup(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("fanpopup", u)
                .apply();
    }

    public static int getFanLight(Context ctx){
        return getPrefs(ctx).getInt("fanlight", 0);
    }

    public static void setFanLight(Context ctx, int u){
        getPrefs(ctx).edit()
                .putInt("fanlight", u)
                .apply();
    }

    /**
     * The media settings for mobile data, wifi and roaming are free-form strings defaulting to
     * null, so callers must handle null before comparing values.
     */
    public static String getMobileDataMedia(Context ctx){
        return getPrefs(ctx).getString("mobiledatamedia", null);
    }

    public static void setMobileDataMedia(Context ctx, String status){
        getPrefs(ctx).edit().putString("mobiledatamedia", status).apply();
    }
    /**
     * Holds an update message string that is separate from the isUpdate flag; setting one does not
     * change the other.
     */
    public static String getUpdateMsg(Context ctx){
        return getPrefs(ctx).getString("updateMsg", null);
    }

    public static void setUpdateMsg(Context ctx, String status){
        getPrefs(ctx).edit().putString("updateMsg", status).apply();
    }
    public static String getWifiDataMedia(Context ctx){
        return getPrefs(ctx).getString("wifidatamedia", null);
    }

    public static void setWifiDataMedia(Context ctx, String status){
        getPrefs(ctx).edit().putString("wifidatamedia", status).apply();
    }

    public static String getRoamingDataMedia(Context ctx){
        return getPrefs(ctx).getString("roamingdatamedia", null);
    }

    public static void setRoamingDataMedia(Context ctx, String status){
        getPrefs(ctx).edit().putString("roamingdatamedia", status).apply();
    }

    public static String getNewsCategory(Context ctx){
        return getPrefs(ctx).getString("newsCategory", null);
    }

    public static void setNewsCategory(Context ctx, String status){
        getPrefs(ctx).edit().putString("newsCategory", status).apply();
    }


    /**
     * Returns null until setAndroidFcm has stored a token, and again after clearAll.
     */
    public static String getAndroidFcm(Context c){

        return getPrefs(c).getString("androidFCM", null);
    }

    public static void setAndroidFcm(Context c, String fcm){
        getPrefs(c).edit().putString("androidFCM", fcm).apply();
    }

    public static void setStatus(Context c, String status){
        getPrefs(c).edit().putString("status", status).apply();
    }
    public static String getStatus(Context c){
        return getPrefs(c).getString("status", null);
    }

    public static String getAvatar(Context c){
        return getPrefs(c).getString("avatar", null);
    }

    public static void setAvatar(Context c, String avatar){
        getPrefs(c).edit().putString("avatar", avatar).apply();
    }

    public static String getMobile(Context c){
        return getPrefs(c).getString("mobile", null);
    }

    public static void setMobile(Context c, String mobile){
        getPrefs(c).edit().putString("mobile", mobile).apply();
    }

    public static String getCity(Context c){
        return getPrefs(c).getString("city", null);
    }

    public static void setCity(Context c, String city){
        getPrefs(c).edit().putString("city", city).apply();
    }

    public static String getState(Context c){
        return getPrefs(c).getString("state", null);
    }

    public static void setState(Context c, String state){
        getPrefs(c).edit().putString("state", state).apply();
    }

    public static String getCountry(Context c){
        return getPrefs(c).getString("country", null);
    }

    public static void setCountry(Context c, String country){
        getPrefs(c).edit().putString("country", country).apply();
    }

    /**
     * Stored as a long and read back with 0 as the fallback, so a missing birthday and a stored 0
     * look the same to callers.
     */
    public static long getBirthday(Context c){
        return getPrefs(c).getLong("birthday", 0);
    }

    public static void setBirthday(Context c, long birthday){
        getPrefs(c).edit().putLong("birthday", birthday).apply();
    }

    /**
     * Defaults to false, so contact sync counts as not done on a fresh install or after clearAll.
     */
    public static boolean isContactSync(Context c){
        return getPrefs(c).getBoolean("isContactSync", false);
    }

    public static void setContactSync(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isContactSync", status).apply();
    }

    /**
     * Reads team_msg with a null fallback.
     */
    public static String getTeamMsg(Context c){
        return getPrefs(c).getString("team_msg", null);
    }

    public static String getCCode(Context c){
        return getPrefs(c).getString("ccode", null);
    }

    public static void setCCode(Context c, String cc){
        getPrefs(c).edit().putString("ccode", cc).apply();
    }

    /**
     * The boxed return comes from getBoolean, which returns a primitive, so it is never null; an
     * absent key yields false.
     */
    public static Boolean getAlreadyTeam(Context c){
        return getPrefs(c).getBoolean("alreadyTeam", false);
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException
     * instead of clearing the key; setMobileSaved and setTeamActivity behave the same way.
     */
    public static void setAlreadyTeam(Context c, Boolean alreadyTeam){
        getPrefs(c).edit().putBoolean("alreadyTeam", alreadyTeam).apply();
    }

    /**
     * Stored as an int under teamver with 0 as the fallback.
     */
    public static int getTeamVer(Context c){
        return getPrefs(c).getInt("teamver", 0);
    }

    public static void setTeamVer(Context c, int version){
        getPrefs(c).edit().putInt("teamver", version).apply();
    }

    /**
     * Kept separate from the plain mobile key; clearTempData copies both from their temp_* values.
     */
    public static String getMobileWithCc(Context c){
        return getPrefs(c).getString("mobilewithcc", null);
    }

    public static void setMobileWithCc(Context c, String cc){
        getPrefs(c).edit().putString("mobilewithcc", cc).apply();
    }

    public static boolean isMobileSaved(Context c){
        return getPrefs(c).getBoolean("isMobileSaved", false);
    }

    public static void setMobileSaved(Context c, Boolean saved){
        getPrefs(c).edit().putBoolean("isMobileSaved", saved).apply();
    }

    public static boolean isTeamActivity(Context c){
        return getPrefs(c).getBoolean("isTeamActivity", false);
    }

    public static void setTeamActivity(Context c, Boolean active){
        getPrefs(c).edit().putBoolean("isTeamActivity", active).apply();
    }

    // Copies the temporary mobile and country values into the permanent keys, then drops all temp_* keys.
    public static void clearTempData(Context c){
        // Each temp value is read before the removal batch below runs, so the copies see the
        // sign-up values. If a temp string key is absent, its getter returns null, and putting
        // null clears the permanent key as well.
        AppPreferences.setMobile(c,AppPreferences.getTempMobile(c));
        AppPreferences.setMobileWithCc(c,AppPreferences.getTempMobileWithCc(c));
        // An absent temp_country_code reads as 0, so that 0 overwrites countrycode.
        AppPreferences.setCountryCode(c,AppPreferences.getTempCountryCode(c));
        AppPreferences.setCCode(c,AppPreferences.getTempCCode(c));
        // Applied after the four setters, so removing the temp keys cannot affect values already
        // copied. temp_username, temp_password, temp_name and temp_email are removed here without
        // being copied anywhere.
        getPrefs(c).edit().remove("temp_username").remove("temp_password").remove("temp_name").remove("temp_email").
                remove("temp_mobile").remove("temp_mobile_with_cc").remove("temp_country_code").remove("temp_cCode").apply();
    }

    /**
     * Removes every key in the store, including the encoded credentials, sign-up temp keys and all
     * flags, so every getter afterwards returns its default, such as getProfileMobile returning 1.
     */
    public static void clearAll(Context c){
        PreferenceManager.getDefaultSharedPreferences(c).edit().clear().apply();
    }

    /**
     * The isMaintenance and isUpdate flags and the maintenance message are separate keys, so
     * setting a message does not set the flag.
     */
    public static boolean isMaintenance(Context c){
        return getPrefs(c).getBoolean("isMaintenance", false);
    }

    public static void setMaintenance(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isMaintenance", status).apply();
    }

    public static boolean isUpdate(Context c){
        return getPrefs(c).getBoolean("isUpdate", false);
    }

    public static void setUpdate(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isUpdate", status).apply();
    }

    public static String getMaintenanceMsg(Context c){

        return getPrefs(c).getString("maintenanceMsg", null);
    }

    public static void setMaintenanceMsg(Context c, String msg){
        getPrefs(c).edit().putString("maintenanceMsg", msg).apply();
    }
    /**
     * The sign-up temp fields hold plain strings that keep their values until clearTempData or
     * clearAll removes them.
     */
    public static String getTempEmail(Context c){

        return getPrefs(c).getString("temp_email", null);
    }

    public static void setTempEmail(Context c, String e){
        getPrefs(c).edit().putString("temp_email", e).apply();
    }
    public static boolean isHelpVideo(Context c){

        return getPrefs(c).getBoolean("isHelpVideo", false);
    }

    public static void setHelpVideo(Context c, boolean shown){
        getPrefs(c).edit().putBoolean("isHelpVideo", shown).apply();
    }

    public static String getTempName(Context c){

        return getPrefs(c).getString("temp_name", null);
    }

    public static void setTempName(Context c, String n){
        getPrefs(c).edit().putString("temp_name", n).apply();
    }

    /**
     * isAlreadyRegister, isChangePassword, isOtpVerified and isMobileEntered are independent flags
     * defaulting to false, and clearTempData leaves all of them untouched.
     */
    public static boolean isAlreadyRegister(Context c){
        return getPrefs(c).getBoolean("isAlreadyRegister", false);
    }

    public static void setAlreadyRegister(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isAlreadyRegister", status).apply();
    }

    public static boolean isChangePassword(Context c){
        return getPrefs(c).getBoolean("isChangePassword", false);
    }

    public static void setChangePassword(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isChangePassword", status).apply();
    }

    /**
     * Stored exactly as passed in, without CredentialCipher, unlike the password key that
     * saveCredentials writes.
     */
    public static String getTempPassword(Context c){

        return getPrefs(c).getString("temp_password", null);
    }

    public static void setTempPassword(Context c, String p){
        getPrefs(c).edit().putString("temp_password", p).apply();
    }

    public static String getTempUsername(Context c){

        return getPrefs(c).getString("temp_username", null);
    }

    public static void setTempUsername(Context c, String p){
        getPrefs(c).edit().putString("temp_username", p).apply();
    }

    public static boolean isOtpVerified(Context c){
        return getPrefs(c).getBoolean("isOTPVerified", false);
    }

    public static void setOtpVerified(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isOTPVerified", status).apply();
    }

    /**
     * This value becomes the permanent mobile number when clearTempData runs.
     */
    public static String getTempMobile(Context c){
        return getPrefs(c).getString("temp_mobile", null);
    }

    public static void setTempMobile(Context c, String mb){
        getPrefs(c).edit().putString("temp_mobile", mb).apply();
    }

    public static boolean isMobileEntered(Context c){

        return getPrefs(c).getBoolean("isMobileEntered", false);
    }

    public static void setMobileEntered(Context c, boolean status){
        getPrefs(c).edit().putBoolean("isMobileEntered", status).apply();
    }

    public static String getTempMobileWithCc(Context c){
        return getPrefs(c).getString("temp_mobile_with_cc", null);
    }

    public static void setTempMobileWithCc(Context c, String mb){
        getPrefs(c).edit().putString("temp_mobile_with_cc", mb).apply();
    }

    /**
     * Returns 0 when unset, and clearTempData copies that 0 into countrycode.
     */
    public static int getTempCountryCode(Context c){
        return getPrefs(c).getInt("temp_country_code", 0);
    }

    public static void setTempCountryCode(Context c, int cc){
        getPrefs(c).edit().putInt("temp_country_code", cc).apply();
    }

    public static String getTempCCode(Context c){
        return getPrefs(c).getString("temp_cCode", null);
    }

    public static void setTempCCode(Context c, String mb){
        getPrefs(c).edit().putString("temp_cCode", mb).apply();
    }

    /**
     * Stored under simserial as a plain string with a null fallback.
     */
    public static void setSimSerial(Context ctx, String u){
        getPrefs(ctx).edit()
                .putString("simserial", u)
                .apply();
    }

    public static String getSimSerial(Context ctx){
        return getPrefs(ctx).getString("simserial", null);
    }

    /**
     * Plays the default notification tone once, as the in-chat alert. Returns false when the
     * device has no tone to play.
     */
    public static boolean playAlert(Context ctx){
        // getDefaultUri asks for the device's notification tone, and getRingtone can return null,
        // for example when no default tone is configured.
        Ringtone ringtone = RingtoneManager.getRingtone(ctx,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone == null) {
            return false;
        }
        // Starts playback and returns right away without waiting for the tone to end, so true
        // means playback was requested, not that it finished.
        ringtone.play();
        return true;
    }
}
