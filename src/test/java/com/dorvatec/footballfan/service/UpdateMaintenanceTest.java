package com.dorvatec.footballfan.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dorvatec.footballfan.ServerAccounts;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class UpdateMaintenanceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private UpdateMaintenance service;

    @Before
    public void setUp() throws Exception {
        ServerAccounts.reset();
        service = Robolectric.buildIntentService(UpdateMaintenance.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        ServerAccounts.reset();
    }

    @Test
    public void newerTeamVersionFillsTheTeamTablesFromTheServer() throws Exception {
        service.onHandleIntent(new Intent(context, UpdateMaintenance.class));

        JSONObject config = new JSONObject(read("stubs/server/seed/config.json"));
        assertEquals(config.getInt("teamversion"), AppPreferences.getTeamVer(context));
        assertEquals(names(new JSONArray(read("stubs/server/seed/teams.json"))),
                names(ProviderContract.MyTeam.CONTENT_URI, "teamname"));
        assertEquals(names(new JSONArray(read("stubs/server/seed/teamcategories.json"))),
                names(ProviderContract.MasterTeamCategory.CONTENT_URI, "categoryname"));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static Set<String> names(JSONArray array) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optJSONObject(i).optString("name"));
        }
        return names;
    }

    private Set<String> names(android.net.Uri uri, String column) {
        Set<String> names = new TreeSet<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
