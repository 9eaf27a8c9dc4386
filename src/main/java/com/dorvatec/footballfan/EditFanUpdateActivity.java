package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Bundle;

import com.dorvatec.footballfan.model.FanUpdate;
import com.dorvatec.footballfan.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one of the user's fan updates (the "object" extra): the same form as a new update, filled
 * in, posted with editfanupdate. Its media stays unless other media is picked or it is removed.
 * Opened from a deep link ("type" DeepLink), it returns to the fan updates tab.
 */
public class EditFanUpdateActivity extends NewFanUpdateActivity {

    private FanUpdate fanUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.label_edit_fan_update);
        fanUpdate = (FanUpdate) getIntent().getSerializableExtra("object");

        relatedTeam = fanUpdate.getRelatedTeam();
        showTeam();
        titleInput.setText(AppUtils.decodeBase64(fanUpdate.getTitle()));
        if (fanUpdate.getType().equals("text")) {
            emojiInput.setText(AppUtils.decodeBase64(fanUpdate.getValue()));
        } else {
            emojiInput.setText(AppUtils.decodeBase64(fanUpdate.getCaption()));
            mediaType = fanUpdate.getType();
            mediaValue = fanUpdate.getValue();
            thumbLink = fanUpdate.getThumbLink();
            newMedia = false;
            showMedia();
        }
    }

    /**
     * isAdmin makes the upload service and the post task send editfanupdate with the id.
     */
    @Override
    protected void putEditFields(JSONObject update) throws JSONException {
        update.put("isAdmin", true);
        update.put("id", fanUpdate.getId());
    }

    @Override
    protected String getCommand() {
        return "editfanupdate";
    }

    @Override
    protected void onPosted() {
        if ("DeepLink".equals(getIntent().getStringExtra("type"))) {
            startActivity(new Intent(context, MainActivity.class).putExtra("id", "1")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
