/*
 * Shows a list of comment JSON objects and lets the user delete their own comments. getView
 * inflates or recycles a row, fills it from the object at that position, and attaches a
 * DeleteCommentListener holding the position. A click sends a "deletecomment" request through
 * SendJsonTask. On a reply with success true, it removes that object from the list and refreshes
 * the adapter. The list passed to the constructor is the one edited, so the caller's list loses
 * deleted comments too.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsAdapter2 extends BaseAdapter {

    private static final String TAG = "ao";
    private Context context;

    /**
     * List shared with the caller; deletions remove entries from this same instance.
     */
    private ArrayList<JSONObject> comments;

    public CommentsAdapter2(Context context, ArrayList<JSONObject> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_comments_item, null);

            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder)convertView.getTag();
        }

        // Any exception while filling the row is printed, and the view is returned with whatever
        // it last showed.
        try {
            JSONObject comment = comments.get(position);
            // A comment whose username equals the stored username is labelled "You" and shows the
            // delete control. Other comments show the saved contact name, or the raw username if
            // there is none. For them the control is INVISIBLE, so it keeps its layout space.
            if (comment.optString("username").equals(AppPreferences.getUsername(context))) {
                holder.nameView.setText("You");
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                if(DatabaseHelper.getInstance(context).getContactName(comment.optString("username")) != null){
                    holder.nameView.setText(DatabaseHelper.getInstance(context).getContactName(comment.optString("username")));            }
                else {
                    holder.nameView.setText(comment.optString("username"));

                }
                holder.deleteView.setVisibility(View.INVISIBLE);
            }
            // The comment field is Base64 text and is decoded before display. The time is read as
            // a long and formatted by AppUtils.formatDateTime.
            holder.commentView.setText(AppUtils.decodeBase64(comment.optString("comment")));
            holder.dateView.setText(AppUtils.formatDateTime(comment.optLong("time")));

                // Glide shows the profile placeholder until the avatar arrives and caches it on
                // disk.
                com.bumptech.glide.Glide.with(context)
                        .load(comment.optString("avatar"))
                        .placeholder(R.drawable.ic_settings_profile)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(holder.avatarView);

            // A new listener is set on each bind, so a recycled row deletes the comment at the
            // position it currently shows.
            holder.deleteView.setOnClickListener(new DeleteCommentListener(position));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Captures the adapter position at bind time for use when the delete control is clicked.
     */
    class DeleteCommentListener implements View.OnClickListener {
        int position;
        DeleteCommentListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            try {
                // The object itself is kept so that the callback later removes this exact comment
                // by reference, even if positions have shifted by then.
                final JSONObject target = comments.get(position);
                JSONObject request = new JSONObject();
                request.put("username", AppPreferences.getUsername(context));
                request.put("fanupdateid", comments.get(position).optString("fanupdateid"));
                request.put("commentid", comments.get(position).optString("id"));

                // Only a reply whose success field is true removes the comment and redraws the
                // list. Any other reply, or a failure, leaves the list as it is.
                SendJsonTask deleteTask = new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                    @Override
                    public void onSuccess(Boolean fromTimeline, JSONObject jsonObject) {
                        if (jsonObject != null && jsonObject.optBoolean("success")) {
                            comments.remove(target);
                            CommentsAdapter2.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                }, context, "deletecomment", request, null, false);
                deleteTask.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Holds the row's child views so they are found once, when the row is inflated.
     */
    class CommentViewHolder {
        CircularImageView avatarView;
        TextView nameView;
        TextView deleteView;
        TextView dateView;
        EmojiTextView commentView;
        LinearLayout deleteLayout;

        public CommentViewHolder(View itemView) {
            avatarView = (CircularImageView) itemView.findViewById(R.id.avatar_image);
            nameView = (TextView) itemView.findViewById(R.id.label_name);
            dateView = (TextView) itemView.findViewById(R.id.label_date_time);
            deleteView = (TextView) itemView.findViewById(R.id.label_delete);
            commentView = (EmojiTextView)itemView.findViewById(R.id.label_comment);
            deleteLayout = (LinearLayout)itemView.findViewById(R.id.delete_layout);
        }
    }
}
