/*
 * Shows news items as list cards, each with a decoded title, an image loaded through Glide, and
 * compact like and comment counts. Every bind replaces five click listeners that capture the row's
 * position. Tapping the card, the like count or the comment area opens the detail, likes or
 * comments screen. The share area sends a text containing a Base64-encoded JSON of the item id.
 * The like button posts "savenewslike" and, on a successful reply, flips the item's liked flag and
 * count in the shared list, redrawing the row only while it still shows that item.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.NewsCommentActivity;
import com.dorvatec.footballfan.NewsFeedDetailActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ViewLikesActivity;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.fragments.NewsFeedFragment;
import com.dorvatec.footballfan.model.NewsItem;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsFeedAdapter extends BaseAdapter {

    /**
     * Held by reference. toggleLike changes NewsItem objects in this list directly, so the
     * caller's copy of each item reflects like changes too.
     */
    private ArrayList<NewsItem> items;
    Activity activity;
    NewsFeedFragment fragment;

    public NewsFeedAdapter(NewsFeedFragment fragment, Activity activity, ArrayList<NewsItem> items) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        NewsFeedViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = vi.inflate(R.layout.news_feed_item, null);

            holder = new NewsFeedViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (NewsFeedViewHolder) view.getTag();
        }

        try{
            NewsItem newsItem = items.get(position);
            // Tagging the like image with the bound item lets toggleLike's callback check later
            // whether this recycled row still displays the same item.
            holder.likeImageView.setTag(newsItem);

            // Titles are stored Base64-encoded and decoded only for display, so the listeners
            // below pass the raw encoded title on.
            holder.titleView.setText(com.dorvatec.footballfan.utils.AppUtils.decodeBase64(newsItem.getTitle()));

            if(newsItem.isLiked()){
                holder.likeImageView.setImageResource(R.drawable.ic_action_liked);
            }else{
                holder.likeImageView.setImageResource(R.drawable.ic_action_thumb_up);
            }

            // Concatenating with the empty string turns formatCompactNumber's result into the
            // String that setText receives.
            holder.likeCountView.setText(""+com.dorvatec.footballfan.utils.AppUtils.formatCompactNumber(newsItem.getLikeCount()));

            holder.commentCountView.setText(""+com.dorvatec.footballfan.utils.AppUtils.formatCompactNumber(newsItem.getCommentCount()));

            com.bumptech.glide.Glide.with(activity).load(newsItem.getImageUrl()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(R.drawable.logo_ceter).into(holder.newsImageView);

            // Listeners are replaced on each bind, so a recycled card acts on the item at its
            // current position rather than on an earlier one.
            holder.cardView.setOnClickListener(new DetailClickListener(position));
            holder.likeImageView.setOnClickListener(new LikeButtonListener(position, holder));
            holder.likeCountView.setOnClickListener(new LikeClickListener(position));
            holder.commentLayout.setOnClickListener(new CommentClickListener(position));
            holder.shareLayout.setOnClickListener(new ShareClickListener(position));

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private class NewsFeedViewHolder {
        CardView cardView;
        ImageView newsImageView;
        EmojiTextView titleView;
        TextView likeCountView;
        TextView commentCountView;
        ImageView commentImageView;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;
        ImageView likeImageView;

        public NewsFeedViewHolder(View view) {
            cardView = (CardView) view.findViewById(R.id.layout);
            newsImageView = (ImageView) view.findViewById(R.id.news_image);
            likeImageView = (ImageView) view.findViewById(R.id.image_like);
            titleView = (EmojiTextView) view.findViewById(R.id.label_title);
            likeCountView = (TextView) view.findViewById(R.id.btn_like);
            commentCountView = (TextView) view.findViewById(R.id.btn_comment);
            commentImageView = (ImageView) view.findViewById(R.id.image_comment);
            likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
        }
    }

    /**
     * The request carries newsid, the stored username and the current time. The server's reply
     * only signals success; the new state is derived locally by inverting the item's own isLiked
     * flag.
     */
    private void toggleLike(final int position, final NewsFeedViewHolder holder) {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("newsid", items.get(position).getId());
            requestObject.put("username", com.dorvatec.footballfan.utils.AppPreferences.getUsername(activity));
            requestObject.put("time", System.currentTimeMillis());


            SendJsonTask sendLikeTask = new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onSuccess(Boolean successful, JSONObject jsonObject) {
                    try {
                        if (jsonObject != null && jsonObject.optBoolean("success")) {
                            // Compares the holder's tag with the item by reference. If the row was
                            // recycled before the reply came, only the model changes. For example,
                            // if item 2 is liked but its holder now shows item 7, item 2's flag
                            // and count update while the visible row stays untouched.
                            boolean bound = holder.likeImageView.getTag() == items.get(position);
                            if (items.get(position).isLiked()) {
                                items.get(position).setLiked(false);
                                // Unliking never lets the count drop below zero: 5 becomes 4, and
                                // 0 stays 0.
                                if (items.get(position).getLikeCount() > 0){
                                    items.get(position).setLikeCount(items.get(position).getLikeCount() - 1);
                                }else{
                                    items.get(position).setLikeCount(0);
                                }

                                if (bound) holder.likeImageView.setImageResource(R.drawable.ic_action_thumb_up);

                            } else {
                                items.get(position).setLiked(true);
                                items.get(position).setLikeCount(items.get(position).getLikeCount() + 1);
                                if (bound) holder.likeImageView.setImageResource(R.drawable.ic_action_liked);
                            }

                            if (bound) holder.likeCountView.setText("" + com.dorvatec.footballfan.utils.AppUtils.formatCompactNumber(items.get(position).getLikeCount()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, activity, "savenewslike", requestObject, null, false);
            sendLikeTask.execute();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LikeButtonListener implements View.OnClickListener {
        int position;
        NewsFeedViewHolder holder;

        LikeButtonListener(int position, NewsFeedViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            toggleLike(position, holder);
        }
    }

    private class LikeClickListener implements View.OnClickListener {
        int position;

        LikeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            activity.startActivity(new Intent(activity, ViewLikesActivity.class).putExtra("id", items.get(position).getId()).putExtra("title", items.get(position).getTitle()).putExtra("type", "NewsFeed"));
        }
    }

    private class CommentClickListener implements View.OnClickListener {
        int position;

        CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // MainActivity.currentFragment is set before launching, and the position travels with
            // the id and title. The screen is started for a result with request code 2002.
            MainActivity.currentFragment = fragment;
            Intent intent = new Intent(activity, NewsCommentActivity.class);
            intent.putExtra("id", items.get(position).getId());
            intent.putExtra("title", items.get(position).getTitle());
            intent.putExtra("position", position);
            activity.startActivityForResult(intent, 2002);
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        int position;

        ShareClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", items.get(position).getId());
                jsonObject.put("type", "news");
                // The message text ends with AppUtils.encodeBase64 of a small JSON object holding
                // the item's id and the type "news".
                String message = "Interesting News shared via Football Fan app.\nPlease follow the link:\n" + "http://invite.example/invite.php?q=" + com.dorvatec.footballfan.utils.AppUtils.encodeBase64(jsonObject.toString());

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                activity.startActivity(Intent.createChooser(sharingIntent, "Share Post"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DetailClickListener implements View.OnClickListener {
        int position;

        DetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            Intent i = new Intent(activity, NewsFeedDetailActivity.class);
            i.putExtra("position", position);
            // The whole item is passed as a Serializable extra. The cast throws ClassCastException
            // unless NewsItem implements Serializable, and there is no catch here.
            i.putExtra("object", (Serializable) items.get(position));
            activity.startActivity(i);
        }
    }

}
