/*
 * Shows a paged feed of fan updates fetched with the "getfanupdates" request, and lets the user
 * like, comment on, share, edit, delete and open the media of each entry. The fragment owns the
 * updates list, and the inner adapter holds that same list object, so page loads append to it and
 * every row action reads from it by position. The first page goes through loadUpdates and
 * onSuccess, which builds a fresh adapter; onLoadMore appends later pages to the same list and
 * only refreshes the adapter. Opening media moves a per-item download status through 0 (not on
 * disk), 1 (downloading) and 2 (on disk), and a ProgressReceiver updates the status and the row's
 * progress bar. When storage permission is missing, the pending media request is parked in fields,
 * a permission screen is launched, and onActivityResult replays the request from those fields.
 */
package com.dorvatec.footballfan.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.EditFanUpdateActivity;
import com.dorvatec.footballfan.FanUpdatePlayViewActivity;
import com.dorvatec.footballfan.MainActivity;
import com.dorvatec.footballfan.NewFanUpdateActivity;
import com.dorvatec.footballfan.PermissionActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.SettingActivity;
import com.dorvatec.footballfan.TeamCategoryActivity;
import com.dorvatec.footballfan.ViewCommentsActivity;
import com.dorvatec.footballfan.ViewLikesActivity;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.image.CircularImageView;
import com.dorvatec.footballfan.model.FanUpdate;
import com.dorvatec.footballfan.service.FanUpdateDownloadService;
import com.dorvatec.footballfan.task.SendJsonTask;
import com.dorvatec.footballfan.task.TaskResult;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.CountListener;
import com.dorvatec.footballfan.utils.MediaTypeUtils;
import com.dorvatec.footballfan.utils.StoragePaths.Paths;
import com.dorvatec.footballfan.views.LoadMoreListView;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own callback in several roles: swipe refresh, the new-update button click, the
 * response handler for first-page loads, and the load-more trigger at the list end. Later pages
 * use a separate anonymous callback inside onLoadMore instead.
 */
public class FanUpdateFragment extends CallbackPermissionFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TaskResult.TaskCallback, LoadMoreListView.OnLoadMoreListener {

    public static final String TAG = "d";
    /**
     * Stays null until a first page succeeds, and is set back to null when the team filter screen
     * returns. onResume treats null as the signal to reload from page 0.
     */
    FanUpdateAdapter adapter;
    View rootView;
    FloatingActionButton newUpdateButton;
    LinearLayout progressView;
    LoadMoreListView listView;
    /**
     * The pending-request fields from here through thumbLink hold one media open while the
     * permission screen is showing, because the result comes back through onActivityResult and not
     * to the click that started it. A second request before the result arrives overwrites the
     * first.
     */
    FanUpdateAdapter.ViewHolder pendingHolder;
    SwipeRefreshLayout refreshLayout;
    /**
     * The same list object is handed to each new FanUpdateAdapter. Clearing or adding here
     * therefore changes what the adapter shows once it is notified, and row positions index into
     * this list.
     */
    ArrayList<FanUpdate> updates = new ArrayList<>();
    /**
     * Sent to the server as "lastindex". It is 0 for the first page and is incremented by
     * onLoadMore; a failed load-more takes it back.
     */
    int pageIndex = 0;
    int pendingPosition = 0;
    String mediaType, mediaUrl, mediaCaption, thumbLink;
    /**
     * Set from getActivity() in onCreate and used for resources, preferences, the database, toasts
     * and starting activities. Callbacks that run after the view is gone still use it.
     */
    Context context2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fan_update, container, false);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        progressView = (LinearLayout) rootView.findViewById(R.id.progress_view);
        // The click handler does nothing, but making the overlay clickable keeps taps from
        // reaching the list underneath while a load is in progress.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Relies on context2 having been set by onCreate(Bundle) before the view is created.
        refreshLayout.setColorSchemeColors(context2.getResources().getColor(R.color.black));
        refreshLayout.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        // The empty placeholder starts visible. A successful first page hides it, and a failed
        // load or a "success": false reply on page 0 shows it again.
        rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        newUpdateButton = (FloatingActionButton) rootView.findViewById(R.id.new_update);
        newUpdateButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityResult(final int req, int resu, Intent data) {
        super.onActivityResult(req, resu, data);
        if (resu == Activity.RESULT_OK) {
            if (req == 11111) {
                // The permission check goes through the base class. If the count-increased
                // callback runs, the parked request is replayed. If the count-decreased callback
                // runs, the parked fields are cleared so a later result cannot reopen stale media.
                checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.media_permisson, 11111, new CountListener() {
                            @Override
                            public void onCountIncreased(int cnt) {
                                // Replays the open using the values saved by
                                // requestVideoPermission, including the row holder that receives
                                // download progress.
                                openVideo(pendingHolder, mediaUrl, mediaCaption, thumbLink, pendingPosition);
                            }

                            @Override
                            public void onCountDecreased(int cnt) {
                                pendingHolder = null;
                                mediaUrl = "";
                                mediaCaption = "";
                                thumbLink = "";
                                pendingPosition = 0;
                            }
                        });
            } else if (req == 22222) {
                checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.media_permisson, 11111, new CountListener() {
                            @Override
                            public void onCountIncreased(int cnt) {
                                // mediaType is a MIME type string such as "image/jpeg" or
                                // "video/mp4" from MediaTypeUtils. A type containing neither word
                                // opens nothing.
                                if (mediaType.contains("image")) {
                                    openImage(pendingHolder, mediaUrl, mediaCaption, thumbLink, pendingPosition);
                                } else if (mediaType.contains("video")) {
                                    openVideo(pendingHolder, mediaUrl, mediaCaption, thumbLink, pendingPosition);
                                }
                            }

                            @Override
                            public void onCountDecreased(int cnt) {
                                pendingHolder = null;
                                mediaType = "";
                                mediaUrl = "";
                                mediaCaption = "";
                                thumbLink = "";
                                pendingPosition = 0;
                            }
                        });
            } else if (req == 2001) {
                // A new team filter restarts paging from the first page with an empty list, which
                // onResume, coming next, loads once no adapter is left.
                pageIndex = 0;
                listView.setAdapter(null);
                updates.clear();
                adapter = null;
            } else if (req == 2002) {
                // Both extras default to 0 when they are missing. The count is written into the
                // model at that row index, and the adapter refresh redraws the comment label, for
                // example "3 Comments".
                int type = data.getIntExtra("type", 0);
                int position = data.getIntExtra("id", 0);
                updates.get(position).setCommentCount(type);
                adapter.notifyDataSetChanged();
            }
        } else if (resu == Activity.RESULT_CANCELED && req == 2001) {
            pageIndex = 0;
            listView.setAdapter(null);
            updates.clear();
            adapter = null;
        }

    }

    /**
     * Builds the request body from the page index, the team string from getSelectedTeams and the
     * stored username. Passing this as the callback routes the reply to onSuccess or onFailure
     * below. showprogress is false for swipe refreshes, where the swipe spinner already shows
     * activity.
     */
    public void loadUpdates(int lastIndex, String teams, Boolean showprogress) {
        try {
            if (showprogress)
                progressView.setVisibility(View.VISIBLE);
            JSONObject jroot = new JSONObject();
            jroot.put("lastindex", lastIndex);
            jroot.put("teams", teams);
            jroot.put("username", AppPreferences.getUsername(context2));
            new SendJsonTask(this, getActivity(), "getfanupdates", jroot, null, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so that onCreateView and every later callback can use it. onCreateView
        // depends on it being non-null.
        context2 = getActivity();
        IntentFilter intentFilter = new IntentFilter("com.dorvatec.footballfan.FanUpdate");
        // Registered in onCreate and unregistered in onDestroy with the same context, so the
        // receiver outlives view recreation but not the fragment itself.
        LocalBroadcastManager.getInstance(context2).registerReceiver(updateReceiver, intentFilter);
        // Without this flag the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context2).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_fan_update, menu);
    }

    public void requestVideoPermission(FanUpdateAdapter.ViewHolder holder, String url, String caption, String thumb, int pos) {
        // Parks the tap's arguments in fields and launches the permission screen from the activity
        // with code 11111. MainActivity.currentFragment is pointed at this fragment before the
        // launch.
        MainActivity.currentFragment = FanUpdateFragment.this;
        pendingHolder = holder;
        mediaUrl = url;
        mediaCaption = caption;
        thumbLink = thumb;
        pendingPosition = pos;
        getActivity().startActivityForResult(
                new Intent(context2, PermissionActivity.class)
                        .putExtra("type", 7), 11111);
    }

    public void requestMediaPermission(FanUpdateAdapter.ViewHolder holder, String mediaType2, String url, String caption, String thumb, int pos) {
        // Works like requestVideoPermission but also parks the MIME type and uses code 22222, so
        // the replay in onActivityResult can choose between the image and video paths.
        MainActivity.currentFragment = FanUpdateFragment.this;
        pendingHolder = holder;
        mediaType = mediaType2;
        mediaUrl = url;
        mediaCaption = caption;
        thumbLink = thumb;
        pendingPosition = pos;
        getActivity().startActivityForResult(
                new Intent(context2, PermissionActivity.class)
                        .putExtra("type", 7), 22222);
    }

    @Override
    public void onFailure(Exception e) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        progressView.setVisibility(View.GONE);
        rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object o_var, Object o1) {
        try {
            if (o1 != null) {
                JSONObject root = (JSONObject) o1;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (root != null) {
                    if (root.optBoolean("success")) {
                        JSONArray responseData = root.optJSONArray("responseData");
                        // Each entry's "message" field is itself a JSON string, parsed here to get
                        // the type, value, caption, title, thumbnail link, time and subtype.
                        for (int i = 0; i < responseData.length(); i++) {
                            JSONObject item = responseData.optJSONObject(i);
                            JSONObject msg = new JSONObject(item.optString("message"));
                            String mediaUrlAll2 = msg.optString("value");
                            int mediaDownload2 = 0;
                            // check media file already downloaded
                            if (msg.optString("type").equals("image") || msg.optString("type").equals("video")) {
                                if (mediaUrlAll2 != null && !mediaUrlAll2.equals("")) {
                                    // The local file name is the part of the URL after the last
                                    // slash; for example, "a/b/clip.mp4" becomes "clip.mp4". A URL
                                    // with no slash is used whole.
                                    String mediaUrlForDwnld2 = mediaUrlAll2.substring(mediaUrlAll2.lastIndexOf("/") + 1, mediaUrlAll2.length());
                                    // When a file with that name exists, it is compared with the
                                    // server's reported size. The thread policy is relaxed first
                                    // so that opening the connection is not stopped by the policy
                                    // for the current thread.
                                    if (AppUtils.fileExistsWithPermission(context2, mediaUrlForDwnld2)) {
                                        File f = new File(
                                                Paths.fanUpdatesSlashDir
                                                        + mediaUrlForDwnld2);
                                        try {
                                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                    .permitAll().build();
                                            StrictMode.setThreadPolicy(policy);
                                            URL url2 = new URL(mediaUrlAll2);
                                            HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                                            conn2.connect();
                                            // getContentLength returns -1 when the server sends no
                                            // length, and any file length is at least -1, so such
                                            // files count as complete. Example: a 500-byte local
                                            // file against a reported 800 bytes is deleted and the
                                            // entry keeps status 0. The same file against 500
                                            // bytes gets status 2.
                                            int totalSize2 = conn2.getContentLength();
                                            conn2.disconnect();
                                            if (f.length() >= totalSize2)
                                                mediaDownload2 = 2;
                                            else
                                                f.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Fields missing from the reply become 0, false or an empty string
                            // through the opt getters. The title, caption and text value are kept
                            // as received and are Base64-decoded only when shown.
                            FanUpdate model = new FanUpdate(
                                    item.optInt("commentcount"),
                                    item.optInt("relatedteam"),
                                    item.optInt("likecount"), item.optInt("id"),
                                    msg.optLong("time"),
                                    item.optString("username"),
                                    item.optString("avatar"),
                                    msg.optString("caption"),
                                    msg.optString("title"),
                                    msg.optString("type"),
                                    msg.optString("value"),
                                    msg.optString("thumblink"),
                                    item.optBoolean("liked"),
                                    mediaDownload2, msg.optString("subtype"),
                                    item.optString("nickname"));
                            updates.add(model);
                        }
                        rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (progressView.getVisibility() == View.VISIBLE) {
                            progressView.setVisibility(View.GONE);
                        }
                        // A new adapter is built over the same updates list on each first-page
                        // success. Setting it on the list also returns the list to its top.
                        adapter = new FanUpdateAdapter(FanUpdateFragment.this, getActivity(), updates);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A "success": false reply shows the empty placeholder only when no page
                        // beyond the first has been requested.
                        if (pageIndex == 0)
                            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        if (progressView.getVisibility() == View.VISIBLE) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                    if (progressView.getVisibility() == View.VISIBLE) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no reply object, the placeholder is hidden rather than shown, and the
                // progress overlay is cleared.
                rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens directly. Filters opens the team picker with code 2001 from the activity,
        // whose result resets the list in onActivityResult. super's return value is passed through
        // in both cases.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(context2, SettingActivity.class));
                break;
            case R.id.action_filters:
                MainActivity.currentFragment = FanUpdateFragment.this;
                getActivity().startActivityForResult(
                        new Intent(context2, TeamCategoryActivity.class)
                                .putExtra("isAdmin", "filter").putExtra("value", 6), 2001);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives progress from the download service for one row. The handler given at construction
     * decides the thread where onReceiveResult runs. The holder captured at download start is the
     * one whose progress bar is changed.
     */
    public class ProgressReceiver extends ResultReceiver {
        FanUpdateAdapter.ViewHolder holder;

        ProgressReceiver(Handler handler,
                         FanUpdateAdapter.ViewHolder holder) {
            super(handler);
            this.holder = holder;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // result code carrying download progress for a list position
            if (resultCode == 8345) {
                // position indexes into updates. The size check only guards against an empty list,
                // so the position is still assumed to point to the same entry that started the
                // download.
                final int position = resultData.getInt("position");
                int progress = resultData.getInt("progress");
                if (updates != null && updates.size() != 0
                        && adapter != null) {
                    // Only rows still marked as downloading react to progress. Any other status
                    // just hides the bar.
                    if (updates.get(position).getDownloadStatus() == 1) {
                        // At 100, the row stays at status 1 for five seconds, and then becomes 2
                        // and is redrawn with the white play icon. The return skips the immediate
                        // refresh so the bar stays visible until then. A value such as 40 shows
                        // the bar and refreshes straight away.
                        if (progress == 100) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (updates != null && updates.size() > 0
                                            && adapter != null) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        updates.get(position).setDownloadStatus(2);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, 5000);
                            return;
                        } else if (progress == -1) {
                            // The download failed: a tap starts it again.
                            holder.progressBar.setVisibility(View.GONE);
                            updates.get(position).setDownloadStatus(0);
                        } else
                            holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    // The refresh makes getView re-derive bar visibility from each row's status,
                    // which overrides the direct setVisibility calls above for any row that is
                    // rebound.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds FanUpdate entries to rows of fan_update_item and owns the per-row click handlers. It
     * also runs delete and like requests itself and changes its list in place when they succeed.
     */
    public class FanUpdateAdapter extends BaseAdapter {
        private final String TAG = FanUpdateAdapter.class.getSimpleName();
        private Activity activity;
        private ArrayList<FanUpdate> items;
        FanUpdateFragment fragment;
        private AlertDialog dialog = null;


        /**
         * items is the fragment's updates list, not a copy, so changes on either side are seen by
         * both.
         */
        FanUpdateAdapter(FanUpdateFragment fragment, Activity a, ArrayList<FanUpdate> i) {
            this.fragment = fragment;
            activity = a;
            items = i;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String type = "";
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fan_update_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            try {
                FanUpdate item = items.get(position);
                // The tag records which entry this row currently shows. toggleLike compares
                // against it so that a reply arriving after the row was recycled does not repaint
                // another entry.
                holder.likeIcon.setTag(item);
                Glide.with(activity).load(item.getAvatar()).override(200, 200)
                        .placeholder(R.drawable.ic_settings_profile)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(holder.avatarImage);
                // The team logo and name are looked up in the local database by the entry's
                // related team id.
                Glide.with(activity)
                        .load(DatabaseHelper.getInstance(activity).getTeamLogo(item.getRelatedTeam()))
                        .placeholder(R.drawable.ic_setting_team)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(holder.teamImage);
                holder.teamNameText.setText(DatabaseHelper.getInstance(activity).getTeamName(item.getRelatedTeam()));
                holder.dateTimeText.setText(AppUtils.formatDateTime(item.getTime()));
                if (item.isLiked()) {
                    holder.likeIcon
                            .setImageResource(R.drawable.ic_action_liked);
                    holder.likeButton.setTextColor(activity
                            .getResources().getColor(R.color.liked));
                    holder.likeButton.setText("Liked");
                } else {
                    holder.likeIcon
                            .setImageResource(R.drawable.ic_action_thumb_up);
                    holder.likeButton.setTextColor(activity
                            .getResources().getColor(R.color.setting_status_color));
                    holder.likeButton.setText("Like");
                }
                String actualTitle = "";
                // The title arrives Base64-encoded. An empty decoded title leaves the title text
                // empty.
                if (!AppUtils.decodeBase64(item.getTitle()).isEmpty()) {
                    actualTitle = AppUtils.decodeBase64(item.getTitle());
                }
                holder.titleText.setText(actualTitle);
                // Examples: 1 gives "1 Like", 0 gives "0 Like", and larger counts go through
                // formatCompactNumber before " Likes" is added. The comment count below follows
                // the same pattern.
                if (item.getLikeCount() != 0) {
                    if (item.getLikeCount() == 1)
                        holder.likeCountText.setText(item.getLikeCount() + " Like");
                    else
                        holder.likeCountText.setText(AppUtils.formatCompactNumber(item.getLikeCount()) + " Likes");
                } else {
                    holder.likeCountText.setText("0 Like");
                }
                if (item.getCommentCount() != 0) {
                    if (item.getCommentCount() == 1)
                        holder.commentCountText.setText(item.getCommentCount() + " Comment");
                    else
                        holder.commentCountText.setText(AppUtils.formatCompactNumber(item.getCommentCount()) + " Comments");
                } else {
                    holder.commentCountText.setText("0 Comment");
                }
                type = item.getType();// text, image or video
                // The type decides which of the text, image, play and download widgets are shown.
                // Text entries show the decoded value, and media entries show their decoded
                // caption only when it is non-empty.
                switch (type) {
                    case "text":
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.updateImage.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.contentText.setText(AppUtils.decodeBase64(item.getValue()));
                        break;
                    case "image":
                        holder.playIcon.setVisibility(View.GONE);
                        holder.updateImage.setVisibility(View.VISIBLE);

                        // Status 2 loads the image from the local download folder. Status 1 loads
                        // it from the URL with no download icon. Status 0 loads it from the URL
                        // and shows the download icon so the user can fetch it.
                        if (item.getDownloadStatus() == 2) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            if (item.getDownloadStatus() == 2) {
                                String finalUrl = item.getValue().substring(item.getValue().lastIndexOf("/") + 1, item.getValue().length());
                                String filePath = Paths.fanUpdatesSlashDir + finalUrl;
                                Glide.with(activity).load(filePath).placeholder(R.drawable.logo_ceter)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                        .into(holder.updateImage);
                            } else {
                                Glide.with(activity).load(item.getValue()).placeholder(R.drawable.logo_ceter)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                        .into(holder.updateImage);
                            }
                        } else if (item.getDownloadStatus() == 1) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            Glide.with(activity).load(item.getValue()).placeholder(R.drawable.logo_ceter)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                    .into(holder.updateImage);
                        } else {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(item.getValue()).placeholder(R.drawable.logo_ceter)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                    .into(holder.updateImage);
                        }
                        if (!item.getCaption().isEmpty()) {
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setText(AppUtils.decodeBase64(item.getCaption()));
                        } else {
                            holder.contentText.setVisibility(View.GONE);
                        }
                        break;
                    case "video":
                        // Video rows show the thumbnail link instead of the media URL and never
                        // show the download icon. The play icon takes its place.
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.updateImage.setVisibility(View.VISIBLE);
                        holder.updateImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(activity).load(item.getThumbLink()).placeholder(R.drawable.logo_ceter)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .into(holder.updateImage);
                        if (!item.getCaption().isEmpty()) {
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setText(AppUtils.decodeBase64(item.getCaption()));
                        } else {
                            holder.contentText.setVisibility(View.GONE);
                        }
                        break;
                }
                // The progress bar and play icon both follow the download status, so a redraw
                // after a status change in ProgressReceiver or openImage/openVideo updates them.
                if (item.getDownloadStatus() == 1) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }

                if (item.getDownloadStatus() == 2) {
                    holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_play_grey);
                }

                // Edit and delete appear only on entries whose username equals the stored username
                // of the current user.
                if (item.getUsername().equals(AppPreferences.getUsername(activity))) {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.editLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteLayout.setVisibility(View.GONE);
                    holder.editLayout.setVisibility(View.GONE);
                }
                // A subtype that is null, empty or "post" is a normal post: team row shown and
                // display name looked up from the username. Any other subtype hides the team row,
                // shows the capitalized subtype, labels the time "End Date:" and shows the
                // nickname.
                if (item.getSubType() == null
                        || item.getSubType().equals("")
                        || item.getSubType().equals("post")) {
                    holder.dateTimeText.setVisibility(View.VISIBLE);
                    holder.teamLayout.setVisibility(View.VISIBLE);
                    holder.subTypeText.setVisibility(View.GONE);
                    holder.userNameText
                            .setText(AppUtils.getDisplayName(
                                    activity, item.getUsername()));
                } else {
                    holder.dateTimeText.setVisibility(View.VISIBLE);
                    holder.teamLayout.setVisibility(View.GONE);
                    holder.subTypeText.setVisibility(View.VISIBLE);
                    holder.subTypeText.setText(AppUtils.capitalize(item
                            .getSubType()));
                    holder.subTypeText.setTextColor(activity
                            .getResources().getColor(R.color.black));
                    holder.dateTimeText.setText("End Date: " + AppUtils.formatShortDate(item.getTime()));
                    holder.userNameText.setText(item.getNickname());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Handlers are created on every bind because each one captures the position, which
            // changes when a row is recycled.
            holder.avatarImage.setOnClickListener(new ChatClickListener(
                    position));
            holder.userNameText.setOnClickListener(new ChatClickListener(
                    position));
            holder.likeCountText
                    .setOnClickListener(new LikesClickListener(position));
            holder.commentCountText
                    .setOnClickListener(new CommentsClickListener(position));
            holder.editLayout.setOnClickListener(new EditClickListener(position));
            holder.deleteLayout
                    .setOnClickListener(new DeleteClickListener(position));
            holder.likeLayout.setOnClickListener(new LikeClickListener(position, holder));
            holder.commentLayout
                    .setOnClickListener(new CommentsClickListener(position));
            holder.shareLayout
                    .setOnClickListener(new ShareClickListener(position, holder));
            // Tapping the image picks image or video by MIME type. Tapping the play icon always
            // goes through the video path.
            holder.updateImage.setOnClickListener(new MediaClickListener(position, holder));
            holder.playIcon.setOnClickListener(new DownloadClickListener(position, holder));
            return convertView;
        }

        /**
         * Opens a one-to-one chat, with chattype 1, with the author of a normal post. Posts with
         * another subtype, and the user's own posts, do nothing on tap.
         */
        private class ChatClickListener implements View.OnClickListener {
            int position;

            ChatClickListener(int postion) {
                this.position = postion;
            }

            @Override
            public void onClick(View v) {
                if (items.get(position).getSubType() == null
                        || items.get(position)
                        .getSubType().equals("")
                        || items.get(position)
                        .getSubType().equals("post")) {
                    if (!items.get(position).getUsername()
                            .equals(AppPreferences.getUsername(activity))) {
                        // The recipient is the username followed by the part of the fixed suffix
                        // before its slash.
                        String cUser = items.get(position)
                                .getUsername()
                                + "@chat.service.example/Smack".split("/")[0];
                        Intent chatActivity = new Intent(
                                activity, ChatActivity.class);
                        chatActivity.putExtra(
                                "com.dorvatec.footballfan.To", cUser);
                        chatActivity.putExtra(
                                "com.dorvatec.footballfan.chattype",
                                1);
                        activity.startActivity(chatActivity);
                    }
                }
            }
        }

        private class LikeClickListener implements View.OnClickListener {

            int position;
            ViewHolder holder;

            LikeClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                toggleLike(position, holder);
            }
        }

        /**
         * The share text carries a link whose query is the Base64 of a small JSON object holding
         * the update id and the type "fanupdate". The text is sent through the system chooser as
         * plain text.
         */
        private class ShareClickListener implements View.OnClickListener {
            int position;
            ViewHolder holder;
            String mediaUrl;

            ShareClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
                mediaUrl = items.get(position).getValue();
            }

            @Override
            public void onClick(View v) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("id", items.get(position).getId());
                    jo.put("type", "fanupdate");
                    StringBuilder sb = new StringBuilder();
                    sb.append("Interesting update shared via Football Fan app.\nPlease follow the link:\n");
                    sb.append("http://app.example/invite.php?q=");
                    sb.append(AppUtils.encodeBase64(jo.toString()));
                    sb.append(" ");
                    holder.progressBar.setVisibility(View.GONE);
                    Intent I = new Intent(Intent.ACTION_SEND);
                    I.setType("text/plain");
                    I.putExtra(Intent.EXTRA_TEXT, sb.toString());
                    activity.startActivity(Intent.createChooser(I,
                            "Share Post"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs the video path directly when both storage permissions are granted, and otherwise
         * parks the request and asks for permission.
         */
        private class DownloadClickListener implements View.OnClickListener {

            int position;
            ViewHolder holder;

            DownloadClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                String mediaUrlFrObj = items.get(position).getValue();
                String captionFrObj = items.get(position)
                        .getCaption();
                String thumbLink = items.get(position).getThumbLink();
                // Both read and write permissions must be granted. If either is missing, the
                // request goes through the permission screen.
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    fragment.openVideo(holder, mediaUrlFrObj, captionFrObj, thumbLink, position);
                } else {
                    fragment.requestVideoPermission(holder, mediaUrlFrObj, captionFrObj, thumbLink, position);
                }
            }
        }

        /**
         * Like DownloadClickListener, but it takes the MIME type from the media URL to choose
         * between the image and video paths. The type is also parked for the permission replay.
         */
        private class MediaClickListener implements View.OnClickListener {

            int position;
            ViewHolder holder;

            MediaClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                String mediaUrlFrObj = items.get(position).getValue();
                String captionFrObj = items.get(position)
                        .getCaption();
                String thumbLink = items.get(position).getThumbLink();
                String mediaType = MediaTypeUtils.getMimeType(mediaUrlFrObj);
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (mediaType.contains("image")) {
                        fragment.openImage(holder, mediaUrlFrObj, captionFrObj, thumbLink, position);
                    } else if (mediaType.contains("video")) {
                        fragment.openVideo(holder, mediaUrlFrObj, captionFrObj, thumbLink, position);
                    }
                } else {
                    fragment.requestMediaPermission(holder, mediaType, mediaUrlFrObj, captionFrObj, thumbLink, position);
                }
            }
        }

        /**
         * Goes through a confirmation dialog before deleting.
         */
        private class DeleteClickListener implements View.OnClickListener {
            int position;

            DeleteClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        }

        /**
         * Passes the whole entry to the edit screen as a Serializable extra. It is not launched
         * for a result, so this list is not updated from here.
         */
        private class EditClickListener implements View.OnClickListener {
            int position;

            EditClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, EditFanUpdateActivity.class);
                i.putExtra("object", (Serializable) items.get(position));
                activity.startActivity(i);
            }
        }

        /**
         * Passes the id, the title as stored without decoding, and the type "FanUpdate" to the
         * likes screen.
         */
        private class LikesClickListener implements View.OnClickListener {
            int position;

            LikesClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ViewLikesActivity.class)
                        .putExtra("id", items.get(position).getId())
                        .putExtra("title", items.get(position).getTitle())
                        .putExtra("type", "FanUpdate"));
            }
        }

        /**
         * Launched for result 2002, with the row position included, so that onActivityResult can
         * write the new comment count back to this row.
         */
        private class CommentsClickListener implements View.OnClickListener {
            int position;

            CommentsClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                MainActivity.currentFragment = FanUpdateFragment.this;
                Intent i = new Intent(activity, ViewCommentsActivity.class);
                i.putExtra("id", items.get(position).getId());
                i.putExtra("title", AppUtils.decodeBase64(items.get(position).getTitle()));
                i.putExtra("position", position);
                activity.startActivityForResult(i, 2002);
            }
        }

        /**
         * The dialog cannot be dismissed by tapping outside or pressing back, so only its two
         * buttons close it. The dialog is kept in a field because the button handlers dismiss it
         * through that field.
         */
        private void confirmDelete(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle("Delete Update");
            builder.setMessage("Are you sure? You want to delete this post.");
            builder.setPositiveButton(activity.getResources().getString(R.string.ok_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FanUpdateAdapter.this.dialog.dismiss();
                            deleteUpdate(position);
                        }
                    });
            builder.setNegativeButton(
                    activity.getResources().getString(R.string.cancel_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FanUpdateAdapter.this.dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            dialog.show();
        }

        /**
         * Captures the entry object before the request and removes it by identity on success, so
         * the correct entry is removed even if positions have shifted in the meantime. A failure
         * or a "success": false reply leaves the list unchanged.
         */
        private void deleteUpdate(final int position) {
            try {
                JSONObject jroot = new JSONObject();
                jroot.put("fanupdateid", items.get(position).getId());
                jroot.put("username", AppPreferences.getUsername(activity));
                final FanUpdate update = items.get(position);
                new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                    @Override
                    public void onFailure(Exception result) {

                    }

                    @Override
                    public void onSuccess(Boolean result, JSONObject response) {
                        if (response != null) {
                            if (response.optBoolean("success")) {
                                items.remove(update);
                                notifyDataSetChanged();
                            }
                        }

                    }
                }, activity, "deletefanupdate", jroot, null, false).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the same "savelike" request for both liking and unliking. On a successful reply,
         * the local state is flipped from the entry's current liked flag. A failed request changes
         * nothing.
         */
        private void toggleLike(final int position, final ViewHolder holder) {
            try {
                JSONObject jroot = new JSONObject();
                jroot.put("fanupdateid", items.get(position).getId());
                jroot.put("username", AppPreferences.getUsername(activity));
                jroot.put("time", System.currentTimeMillis());
                new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                    @Override
                    public void onFailure(Exception result) {

                    }

                    @Override
                    public void onSuccess(Boolean result, JSONObject response) {
                        try {
                            if (response != null) {
                                if (response.optBoolean("success")) {
                                    String likeCount = null;
                                    // The holder may have been recycled for another entry by the
                                    // time the reply arrives. In that case only the model is
                                    // updated, and the row picks up the change at its next bind.
                                    boolean bound = holder.likeIcon.getTag() == items.get(position);
                                    if (items.get(position).isLiked()) {
                                        items.get(position).setLiked(false);
                                        // Unliking never takes the count below zero. A count
                                        // already at 0 stays 0.
                                        if (items.get(position).getLikeCount() > 0) {
                                            items.get(position).setLikeCount(
                                                    items.get(position)
                                                            .getLikeCount() - 1);
                                        } else {
                                            items.get(position).setLikeCount(0);
                                        }
                                        if (bound) {
                                            holder.likeIcon
                                                    .setImageResource(R.drawable.ic_action_thumb_up);
                                            holder.likeButton.setTextColor(activity
                                                    .getResources().getColor(R.color.setting_status_color));
                                            holder.likeButton.setText("Like");
                                        }
                                    } else {
                                        items.get(position).setLiked(true);
                                        items.get(position).setLikeCount(
                                                items.get(position)
                                                        .getLikeCount() + 1);
                                        if (bound) {
                                            holder.likeIcon
                                                    .setImageResource(R.drawable.ic_action_liked);
                                            holder.likeButton.setTextColor(activity
                                                    .getResources().getColor(R.color.liked));
                                            holder.likeButton.setText("Liked");
                                        }
                                    }
                                    // Rebuilt with the same rules getView uses, so the label
                                    // matches what a redraw would show.
                                    if (items.get(position).getLikeCount() != 0) {
                                        if (items.get(position).getLikeCount() == 1)
                                            likeCount = items.get(position).getLikeCount() + " Like";
                                        else
                                            likeCount = AppUtils.formatCompactNumber(items.get(position).getLikeCount()) + " Likes";
                                    } else
                                        likeCount = "0 Like";
                                    if (bound)
                                        holder.likeCountText.setText(likeCount);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, activity, "savelike", jroot, null, false).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Caches the row's child views once per inflated row, so rebinding does not repeat the
         * findViewById lookups.
         */
        public class ViewHolder {
            CircularImageView avatarImage;
            ImageView teamImage, updateImage, playIcon, likeIcon, downloadIcon;
            EmojiTextView titleText, contentText;
            TextView userNameText, teamNameText, dateTimeText, likeCountText,
                    commentCountText, subTypeText, likeButton;
            LinearLayout editLayout, deleteLayout, likeLayout, commentLayout, shareLayout, teamLayout;
            ProgressBar progressBar;

            private ViewHolder(View v) {
                avatarImage = (CircularImageView) v.findViewById(R.id.user_image);
                teamImage = (ImageView) v.findViewById(R.id.team_image);
                updateImage = (ImageView) v.findViewById(R.id.update_image);
                playIcon = (ImageView) v.findViewById(R.id.play_update_image);
                likeIcon = (ImageView) v.findViewById(R.id.image_like);
                downloadIcon = (ImageView) v.findViewById(R.id.download_update_image);
                titleText = (EmojiTextView) v.findViewById(R.id.label_title);
                userNameText = (TextView) v
                        .findViewById(R.id.label_user_name);
                teamNameText = (TextView) v.findViewById(R.id.label_team_name);
                dateTimeText = (TextView) v.findViewById(R.id.label_date_time);
                likeCountText = (TextView) v
                        .findViewById(R.id.label_liked_count);
                commentCountText = (TextView) v
                        .findViewById(R.id.label_comment_count);
                contentText = (EmojiTextView) v
                        .findViewById(R.id.label_content);
                subTypeText = (TextView) v
                        .findViewById(R.id.label_sub_type);
                likeButton = (TextView) v
                        .findViewById(R.id.btn_like);
                editLayout = (LinearLayout) v
                        .findViewById(R.id.layout_edit);
                deleteLayout = (LinearLayout) v
                        .findViewById(R.id.layout_delete);
                likeLayout = (LinearLayout) v
                        .findViewById(R.id.like_layout);
                commentLayout = (LinearLayout) v
                        .findViewById(R.id.comment_layout);
                shareLayout = (LinearLayout) v
                        .findViewById(R.id.share_layout);
                teamLayout = (LinearLayout) v.findViewById(R.id.team_layout);
                progressBar = (ProgressBar) v.findViewById(R.id.view_progress);
            }
        }
    }

    /**
     * Encodes the checked teams for the request. No team checked gives "0", all teams checked
     * gives "all", and otherwise the ids are joined with commas; for example, [3, 7, 12] becomes
     * "[3, 7, 12]", then "3, 7, 12", then "3,7,12".
     */
    public String getSelectedTeams() {
        ArrayList<Integer> teamLists = DatabaseHelper.getInstance(context2).getCheckedTeamIds();
        if (teamLists.size() == 0)
            return "0";
        else {
            if (DatabaseHelper.getInstance(context2).allTeamsChecked())
                return "all";
            else {
                String listString = teamLists.toString();
                return listString.substring(1, listString.length() - 1).replace(", ", ",");
            }
        }
    }

    /**
     * Acts on the entry's download status. Status 2 opens the viewer on the local file. Status 1
     * only shows a wait message. Status 0 either finds an existing local file and marks it done,
     * or starts FanUpdateDownloadService to fetch it.
     */
    public void openImage(FanUpdateAdapter.ViewHolder holder,String url, String caption, String thumb, int pos) {
        if (updates.get(pos).getDownloadStatus() == 2) {
            // The viewer receives the local path made from the download folder and the file name
            // after the last slash of the URL. The caption is added only when it is non-empty.
            String finalUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
            String filePath = Paths.fanUpdatesSlashDir + finalUrl;
            Intent i = new Intent(context2, FanUpdatePlayViewActivity.class);
            i.putExtra("type", "image");
            i.putExtra("value", filePath);
            i.putExtra("thumblink", thumb);
            if (!caption.isEmpty())
                i.putExtra("caption", caption);
            context2.startActivity(i);
        } else if (updates.get(pos).getDownloadStatus() != 0) {
            AppUtils.showToast(context2, "Downloading image, please wait.");
        } else {
            if (url == null || url.equals("")) {
                AppUtils.showToast(context2, "File Not Exist.");
                return;
            } else {
                String finalUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
                // A file found on disk for a status-0 entry is marked 2 and the list is redrawn,
                // so its row switches to the local image before the viewer opens.
                if (AppUtils.fileExistsWithPermission(context2, finalUrl)) {
                    updates.get(pos).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                    String filePath = Paths.fanUpdatesSlashDir + finalUrl;
                    Intent i = new Intent(context2, FanUpdatePlayViewActivity.class);
                    i.putExtra("type", "image");
                    i.putExtra("value", filePath);
                    i.putExtra("thumblink", thumb);
                    if (!caption.isEmpty())
                        i.putExtra("caption", caption);
                    context2.startActivity(i);
                } else {
                    if (updates.get(pos).getDownloadStatus() == 0) {
                        File f = new File(
                                Paths.fanUpdatesSlashDir
                                        + finalUrl);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // Marking the entry 1 before the service starts makes repeated taps hit
                        // the wait message instead of starting a second download.
                        updates.get(pos).setDownloadStatus(1);
                        AppUtils.showToast(context2, "Downloading image.");
                        Intent i_am = new Intent(context2,
                                FanUpdateDownloadService.class);
                        i_am.putExtra("url", url);
                        i_am.putExtra("filepath", f.getAbsolutePath());
                        i_am.putExtra("position", pos);
                        // The receiver is created with a Handler for the current thread, so
                        // progress callbacks run there. It keeps this holder so it can change that
                        // row's bar.
                        i_am.putExtra("receiver", new ProgressReceiver(
                                new Handler(), holder));
                        context2.startService(i_am);
                    } else if (updates.get(pos).getDownloadStatus() == 1) {
                        AppUtils.showToast(context2, "Downloading image.");
                    }
                }
            }
        }
    }

    /**
     * Follows the same status steps as openImage, but with video messages and the "video" type for
     * the viewer.
     */
    public void openVideo(FanUpdateAdapter.ViewHolder holder, String url,String caption,String thumb, int pos) {
        if (updates.get(pos).getDownloadStatus() == 2) {
            String finalUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
            String filePath = Paths.fanUpdatesSlashDir + finalUrl;
            Intent i = new Intent(context2, FanUpdatePlayViewActivity.class);
            i.putExtra("type", "video");
            i.putExtra("value", filePath);
            i.putExtra("thumblink", thumb);
            if (!caption.isEmpty())
                i.putExtra("caption", caption);
            context2.startActivity(i);
        } else if (updates.get(pos).getDownloadStatus() != 0) {
            AppUtils.showToast(context2, "Downloading video, please wait.");
        } else {
            if (url == null || url.equals("")) {
                AppUtils.showToast(context2, "Video Not Exist.");
                return;
            } else {
                String finalUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
                if (AppUtils.fileExistsWithPermission(context2, finalUrl)) {
                    updates.get(pos).setDownloadStatus(2);
                    adapter.notifyDataSetChanged();
                    String filePath = Paths.fanUpdatesSlashDir + finalUrl;
                    Intent i = new Intent(context2, FanUpdatePlayViewActivity.class);
                    i.putExtra("type", "video");
                    i.putExtra("value", filePath);
                    i.putExtra("thumblink", thumb);
                    if (!caption.isEmpty())
                        i.putExtra("caption", caption);
                    context2.startActivity(i);
                } else {
                    if (updates.get(pos).getDownloadStatus() == 0) {
                        File f = new File(Paths.fanUpdatesSlashDir + finalUrl);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        updates.get(pos).setDownloadStatus(1);
                        AppUtils.showToast(context2, "Downloading video.");
                        Intent i_am = new Intent(context2, FanUpdateDownloadService.class);
                        i_am.putExtra("url", url);
                        i_am.putExtra("filepath", f.getAbsolutePath());
                        i_am.putExtra("position", pos);
                        i_am.putExtra("receiver", new ProgressReceiver(new Handler(), holder));
                        context2.startService(i_am);
                    } else if (updates.get(pos).getDownloadStatus() == 1) {
                        AppUtils.showToast(context2, "Downloading video.");
                    }
                }

            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads from the first page with an emptied list; with no team
        // chosen yet the team picker opens instead.
        if (isVisibleToUser && isResumed()) {
            if (AppPreferences.getAlreadyTeam(getActivity())) {
                listView.setAdapter(null);
                updates.clear();
                pageIndex = 0;
                loadUpdates(pageIndex, getSelectedTeams(), true);
            } else {
                // The picker is launched from the activity with code 2001. Its result resets the
                // list, and the following onResume loads page 0.
                MainActivity.currentFragment = FanUpdateFragment.this;
                getActivity().startActivityForResult(
                        new Intent(getActivity(), TeamCategoryActivity.class).putExtra(
                                "isAdmin", "filter").putExtra("value", 6), 2001);
            }
        }
    }

    /**
     * Triggered by the local broadcast action registered in onCreate. It empties the list and
     * reloads page 0 with the progress overlay showing.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listView.setAdapter(null);
            updates.clear();
            pageIndex = 0;
            loadUpdates(pageIndex, getSelectedTeams(), true);
        }
    };

    @Override
    public void onRefresh() {
        pageIndex = 0;
        listView.setAdapter(null);
        updates.clear();
        loadUpdates(pageIndex, getSelectedTeams(), false);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        try {
            JSONObject jroot = new JSONObject();
            jroot.put("lastindex", pageIndex);
            jroot.put("teams", getSelectedTeams());
            jroot.put("username", AppPreferences.getUsername(context2));
            new SendJsonTask(new TaskResult.TaskCallback<Boolean, JSONObject>() {
                @Override
                public void onFailure(Exception result) {
                    listView.finishLoadMore();
                    if (pageIndex > 0)
                        pageIndex--;
                }

                @Override
                public void onSuccess(Boolean result, JSONObject root) {
                    // finishLoadMore is called on both the success and the failure path, which
                    // allows the list to ask for another page later.
                    listView.finishLoadMore();
                    try {
                        if (root != null) {
                            if (root.optBoolean("success")) {
                                JSONArray responseData = root.optJSONArray("responseData");
                                // Parses and checks local files exactly like onSuccess above, but
                                // appends to the existing list.
                                for (int i = 0; i < responseData.length(); i++) {
                                    JSONObject item = responseData.optJSONObject(i);
                                    JSONObject msg = new JSONObject(item.optString("message"));
                                    String mediaUrlAll2 = msg.optString("value");
                                    int mediaDownload2 = 0;
                                    // check media file already downloaded
                                    if (msg.optString("type").equals("image") || msg.optString("type").equals("video")) {
                                        if (mediaUrlAll2 != null && !mediaUrlAll2.equals("")) {
                                            String mediaUrlForDwnld2 = mediaUrlAll2.substring(mediaUrlAll2.lastIndexOf("/") + 1, mediaUrlAll2.length());
                                            if (AppUtils.fileExistsWithPermission(context2, mediaUrlForDwnld2)) {
                                                File f = new File(
                                                        Paths.fanUpdatesSlashDir
                                                                + mediaUrlForDwnld2);
                                                try {
                                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                            .permitAll().build();
                                                    StrictMode.setThreadPolicy(policy);
                                                    URL url2 = new URL(mediaUrlAll2);
                                                    HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                                                    conn2.connect();
                                                    int totalSize2 = conn2.getContentLength();
                                                    conn2.disconnect();
                                                    if (f.length() >= totalSize2)
                                                        mediaDownload2 = 2;
                                                    else
                                                        f.delete();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    FanUpdate model = new FanUpdate(
                                            item.optInt("commentcount"),
                                            item.optInt("relatedteam"),
                                            item.optInt("likecount"), item.optInt("id"),
                                            msg.optLong("time"),
                                            item.optString("username"),
                                            item.optString("avatar"),
                                            msg.optString("caption"),
                                            msg.optString("title"),
                                            msg.optString("type"),
                                            msg.optString("value"),
                                            msg.optString("thumblink"),
                                            item.optBoolean("liked"),
                                            mediaDownload2, msg.optString("subtype"),
                                            item.optString("nickname"));
                                    updates.add(model);
                                }
                                rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                                // Only notifies the existing adapter, which already holds the
                                // updates list. Unlike onSuccess, it keeps the current scroll
                                // position.
                                adapter.notifyDataSetChanged();
                            } else {
                                // A "success": false reply on a later page leaves the empty
                                // placeholder as it is.
                                if (pageIndex == 0)
                                    rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            }
                        } else {
                            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, getActivity(), "getfanupdates", jroot, null, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the new-update button is registered with this listener. It opens the new-update
        // screen without a result.
        if (id == R.id.new_update) {
            startActivity(new Intent(context2, NewFanUpdateActivity.class));
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return (super.getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume that finds an adapter in place keeps the current list and scroll position.
        // Without one (first load, or after a filter result), page 0 is loaded with the overlay.
        if (getUserVisibleHint()) {
            if (updates == null || adapter == null) {
                listView.setAdapter(null);
                updates.clear();
                pageIndex = 0;
                loadUpdates(pageIndex, getSelectedTeams(), true);
            }
        }
    }
}
