/*
 * Fills contact rows from a Cursor into the adduser_list_item layout and picks how to fill each
 * row by its contacttype column. newView inflates the row and stores a ContactViewHolder as its
 * tag, and bindView reads that holder back to set the avatar, nickname and status. Type 1 rows use
 * a profile image and a contact name looked up by jid. Type 4 rows use a fixed group avatar. Type
 * 2 rows build an avatar from two team logos placed side by side, save it to a file, and load that
 * file with Glide on later binds. All three handled types hide the invite view.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;

import java.io.File;

public class ContactCursorAdapter extends ResourceCursorAdapter {

    private Context context;

    com.dorvatec.footballfan.xmpp.XmppManager session;
    private static final String TAG = "a";

    public ContactCursorAdapter(Context context, Cursor c) {
        super(context, R.layout.adduser_list_item, c, 0);
        this.context = context;
        session = com.dorvatec.footballfan.xmpp.XmppManager.getInstance(this.context);

    }

    /**
     * Draws src at the left and ovl directly to its right on a white bitmap as wide as both
     * together. The height is taken from src alone, so a taller ovl is cropped. Two 50x50
     * thumbnails give a 100x50 result using src's pixel config.
     */
    private Bitmap combineBitmaps(Bitmap src, Bitmap ovl) {
       int w = src.getWidth() + ovl.getWidth();
        int h = src.getHeight();

         Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
       result.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0f, 0f, null);
        canvas.drawBitmap(ovl, src.getWidth(), 0f, null);

       return result;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        // Rows whose contacttype is not 1, 2 or 4 match no branch and keep whatever values the
        // recycled view last held.
        int contacttype = cursor.getInt(cursor.getColumnIndex("contacttype"));
        if (contacttype == 1) {
            com.dorvatec.footballfan.utils.ProfileImageUtils.loadProfileImage(context, cursor.getString(cursor.getColumnIndex("jid")), holder.avatarView);

            String name = com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getContactName(cursor.getString(cursor.getColumnIndex("jid")));

            if(name != null){
                holder.nicknameView.setText(name);
            }else{
                // With no stored contact name, the label falls back to AppUtils.identity of the
                // jid's part before "@", for example "alice" from "alice@host".
                holder.nicknameView.setText(com.dorvatec.footballfan.utils.AppUtils.identity(cursor.getString(cursor.getColumnIndex("jid")).split("@")[0]));
            }

            // A null or empty status shows the default_status string instead of a blank line.
            if (cursor.getString(cursor.getColumnIndex("status")) == null || cursor.getString(cursor.getColumnIndex("status")).equals("")) {
                holder.statusView.setText(this.context.getString(R.string.default_status));
            } else {
                holder.statusView.setText(cursor.getString(cursor.getColumnIndex("status")));
            }


            view.findViewById(R.id.tv_invite).setVisibility(View.GONE);

            holder.nicknameView.setTag(cursor.getString(cursor.getColumnIndex("jid")));
        } else
        if(contacttype == 4) {
            holder.avatarView.setImageResource(R.drawable.avatar_group);
            holder.statusView.setText("");
            holder.nicknameView.setText(cursor.getString(cursor.getColumnIndex("nickname")));
            view.findViewById(R.id.tv_invite).setVisibility(View.GONE);
        }else
        if(contacttype == 2) {

            try {
                // The cached avatar lives under the external storage directory, named after the
                // jid's part before "@" plus "_small.jpg", so each row has one file to reuse.
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "FootballFan" + "/Media/" + "ProfilePictures/"; //File Path
                File mediaFile = new File(path, cursor.getString(cursor.getColumnIndex("jid")).split("@")[0] + "_small.jpg");

                // On the first bind, the supportteam and opponentteam logos are decoded, each cut
                // to a 50x50 thumbnail, combined, shown at once and written to mediaFile. Later
                // binds find the file and load it through Glide instead of rebuilding it.
                if(!mediaFile.exists()){

                    Bitmap team1_logo = BitmapFactory.decodeFile(com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getTeamLogo(cursor.getInt(cursor.getColumnIndex("supportteam"))));
                    Bitmap team2_logo = BitmapFactory.decodeFile(com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getTeamLogo(cursor.getInt(cursor.getColumnIndex("opponentteam"))));

                    Bitmap new_image = combineBitmaps(ThumbnailUtils.extractThumbnail(team1_logo, 50, 50),ThumbnailUtils.extractThumbnail(team2_logo, 50, 50));
                    holder.avatarView.setImageBitmap(new_image);

                    com.dorvatec.footballfan.utils.AppUtils.saveBitmapAsPng(new_image, mediaFile.getAbsolutePath());

                }else {

                    Uri fileUri = Uri.fromFile(mediaFile);
                    com.bumptech.glide.Glide.with(this.context).load(fileUri).into(holder.avatarView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.nicknameView.setText(cursor.getString(cursor.getColumnIndex("nickname")));
            holder.statusView.setText("");
            view.findViewById(R.id.tv_invite).setVisibility(View.GONE);

        }
    }

    /**
     * Reports one view type per cursor row, or 1 when the cursor is empty, because a list adapter
     * must report at least one view type.
     */
    @Override
    public int getViewTypeCount() {
        if (this.getCount() != 0) {
            return this.getCount();
        } else {
            return 1;
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super.newView inflates the adduser_list_item layout passed to the constructor. The
        // holder is built here so bindView only has to read the tag.
        View v = super.newView(context, cursor, parent);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nicknameView = (EmojiTextView) v.findViewById(R.id.tv_nickname);
        holder.statusView = (EmojiTextView) v.findViewById(R.id.tv_status);
        holder.avatarView = (ImageView) v.findViewById(R.id.contact_avatar);
        v.setTag(holder);
        return v;
    }

    private static class ContactViewHolder {
        ImageView avatarView;
        EmojiTextView nicknameView;
        EmojiTextView statusView;
    }

}
