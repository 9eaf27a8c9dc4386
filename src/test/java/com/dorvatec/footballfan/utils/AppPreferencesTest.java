package com.dorvatec.footballfan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void credentialsReadBackButAreNotStoredInPlainText() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences.saveCredentials(ctx, "447700900123", "s3cret-pass");

        assertEquals("447700900123", AppPreferences.getUsername(ctx));
        assertEquals("s3cret-pass", AppPreferences.getPassword(ctx));
        SharedPreferences prefs = AppPreferences.getPrefs(ctx);
        assertFalse(prefs.getString("user", "").contains("447700900123"));
        assertFalse(prefs.getString("password", "").contains("s3cret-pass"));
    }
}
