/*
 * Binds a list of comment JSON objects to list rows, showing each comment's author, its decoded
 * text, its formatted time and an avatar loaded through Glide. getView inflates a row only when
 * none is recycled and keeps a CommentViewHolder in the row's tag, so child lookups happen once
 * per inflated row. The comment list is shared with the caller, and DeleteCommentListener removes
 * entries from that same list and then calls notifyDataSetChanged. The username stored in
 * AppPreferences decides which rows read "You" and show a delete label.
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
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;

import org.json.JSONObject;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter{


    private static final String TAG = "ad";
    private Context context;
    /**
     * Stored by reference, not copied, so the adapter and its creator see the same entries, and a
     * removal by DeleteCommentListener also changes the caller's list.
     */
    private ArrayList<JSONObject> comments;

    public CommentsAdapter(Context context, ArrayList<JSONObject> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        CommentViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder is
        // attached as the tag, which later calls read back in the else branch.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.view_comments_item, null);

            holder = new CommentViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // Any exception while binding is printed and swallowed, so the row is still returned,
        // possibly still showing values from the item it was last bound to.
        try{
            JSONObject jsonObject = comments.get(i);

            // Only the signed-in user's own comments get the "You" label and a visible delete
            // label. Other rows show the contact name when DatabaseHelper has one, else the raw
            // username. INVISIBLE keeps the delete label's space, so the row layout does not
            // shift.
            if(jsonObject.optString("username").equals(com.dorvatec.footballfan.utils.AppPreferences.getUsername(context))){
                holder.nameView.setText("You");
                holder.deleteView.setVisibility(View.VISIBLE);
            }else{
                if (com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getContactName(jsonObject.optString("username")) != null) {
                    holder.nameView.setText(com.dorvatec.footballfan.database.DatabaseHelper.getInstance(this.context).getContactName(jsonObject.optString("username")));
                } else {
                    holder.nameView.setText(jsonObject.optString("username"));
                }
                holder.deleteView.setVisibility(View.INVISIBLE);
            }

            // The comment text arrives Base64-encoded and is decoded for display, and the time is
            // a long handed to AppUtils.formatDateTime.
            holder.commentView.setText(com.dorvatec.footballfan.utils.AppUtils.decodeBase64(jsonObject.optString("comment")));
            holder.dateTimeView.setText(com.dorvatec.footballfan.utils.AppUtils.formatDateTime(jsonObject.optLong("time")));
            com.bumptech.glide.Glide.with(context).load(jsonObject.optString("avatar")).placeholder(R.drawable.ic_settings_profile).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.avatarView);

            // A fresh listener is set on every bind, so a recycled row deletes the comment at the
            // position it now shows, not the one it was first created for.
            holder.deleteView.setOnClickListener(new DeleteCommentListener(i));

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds the row's child views, found once in the constructor and reused on every later bind of
     * that row.
     */
    class CommentViewHolder {

        CircularImageView avatarView;
        TextView nameView;
        TextView dateTimeView;
        TextView deleteView;
        EmojiTextView commentView;
        LinearLayout deleteLayout;

        public CommentViewHolder(View view) {
            avatarView = (CircularImageView) view.findViewById(R.id.avatar_image);
            nameView = (TextView) view.findViewById(R.id.label_name);
            dateTimeView = (TextView) view.findViewById(R.id.label_date_time);
            deleteView = (TextView) view.findViewById(R.id.label_delete);
            commentView = (EmojiTextView) view.findViewById(R.id.label_comment);
            deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
        }
    }

    /**
     * Sends "deletenewscomment" with the stored username, the comment's newsid and its id. Only a
     * reply with success true removes that comment and refreshes the list. A failure or any other reply
     * leaves the list untouched.
     */
    class DeleteCommentListener implements View.OnClickListener{
        int i;
        DeleteCommentListener(int i){
            this.i = i;
        }
        @Override
        public void onClick(View view) {
            try{
                JSONObject requestObject = new JSONObject();
                requestObject.put("username",com.dorvatec.footballfan.utils.AppPreferences.getUsername(context));
                // Values are read with optString, so a comment lacking newsid or id still produces
                // a request rather than throwing.
                requestObject.put("newsid",comments.get(i).optString("newsid"));
                requestObject.put("commentid",comments.get(i).optString("id"));
                // The object itself is kept so the callback removes that exact entry. JSONObject
                // uses identity equality, so the removal hits the right comment even if positions
                // shift before the reply arrives.
                final JSONObject comment = comments.get(i);

                SendJsonTask deleteComment = new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                    @Override
                    public void onSuccess(Boolean successful, JSONObject jsonObject) {
                        if(jsonObject != null && jsonObject.optBoolean("success")){
                          comments.remove(comment);
                            CommentsAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                },context, "deletenewscomment",requestObject,null,false);
                deleteComment.execute();

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
