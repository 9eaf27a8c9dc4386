/*
 * Runs an Android service that takes fan-update posts from start intents and publishes them,
 * uploading new media first. Each start command is queued as a Message on a private HandlerThread,
 * so intents are read one at a time in arrival order. ServiceHandler checks the action and extras,
 * parses the "object" extra as JSON and passes it to uploadFanUpdate. That method picks a path
 * from the type and the is_new flag: existing media is posted at once, and new images or videos
 * are uploaded before posting. From 10 MB up, videos are compressed first by
 * compressAndUploadVideo, which finishes on an RxJava io thread. A path that reaches the API
 * request ends by setting the static ProfileImageUtils.debugEnabled flag and then either sending a
 * local FanUpdate broadcast or showing an error toast.
 */
package com.dorvatec.footballfan.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.AppUtils;
import com.dorvatec.footballfan.utils.MultipartUploader;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.StoragePaths;
import com.dorvatec.footballfan.video.compressor.VideoCompressor;
import com.dorvatec.footballfan.xmpp.XmppManager;

import rx.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FanUpdateUploadService extends Service {

    /**
     * Looper of the worker HandlerThread created in onCreate; onDestroy quits it, and that ends
     * the thread.
     */
    private Looper looper;
    /**
     * Posts each start command to the worker thread, so the uploads that the handler runs itself
     * run one after another and never on the main thread.
     */
    private ServiceHandler handler;

    /**
     * Shared XmppManager, set in onCreate; every post and edit request goes through its
     * sendApiRequest, and its return value is taken as the server's reply.
     */
    XmppManager api=null;

    private static final String THREAD_NAME = "FanUpdateUploadService";

    /**
     * Has no methods, so a bound client gets only a handle; all of the work is started through
     * onStartCommand.
     */
    public class LocalBinder extends Binder {
    }

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread gets a fixed name, so all queued uploads run on the same single background
        // thread.
        HandlerThread thread = new HandlerThread(THREAD_NAME);
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this.looper);
        // Gets the manager once here, so each request reuses the same instance for the life of the
        // service.
        api = XmppManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Applies a permit-all StrictMode thread policy to the thread that calls onDestroy before
        // the worker looper is stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // quit() drops messages still waiting in the queue, so start commands that have not yet
        // begun are lost. A compression already started in compressAndUploadVideo goes on, because
        // its result arrives on an RxJava io thread.
        this.looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Wraps the intent and startId in a Message so that the intent is read on the worker
        // thread and not on the main thread.
        Message message = this.handler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        this.handler.sendMessage(message);
        // START_STICKY lets the system restart the service after it is killed, and the restart can
        // deliver a null intent, which handleMessage must accept.
        return START_STICKY;
    }

    /**
     * Reads each queued intent on the worker looper and checks, in order: the action, a non-empty
     * "type", and a non-empty "object". Only then does it hand over to uploadFanUpdate. Any
     * failure along the way, including bad JSON, is only printed.
     */
    private final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            // A null intent from a sticky restart gets the expected action but no extras, so the
            // "type" check below returns and the message does nothing.
            if(intent==null){
                intent = new Intent("com.dorvatec.footballfan.intent.action.FanUpdateUploadService_MESSAGE_SEND");
            }
            String action = intent.getAction();
            // Any other action, or none, is ignored without a message.
            if (action == null || !action.equals(
                    "com.dorvatec.footballfan.intent.action.FanUpdateUploadService_MESSAGE_SEND")) {
                // invalid action
                return;
            }
            try{
                if(intent.getStringExtra("type")==null || intent.getStringExtra("type").equals("")){
                    return;
                }
                String type = intent.getStringExtra("type");
                if(intent.getStringExtra("object")==null || intent.getStringExtra("object").equals("")){
                    return;
                }
                // Parsing happens here, so a malformed "object" string throws a JSONException into
                // the catch below and nothing is sent.
                JSONObject message = new JSONObject(intent.getStringExtra("object")+"");
                uploadFanUpdate(type, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses one of four paths. For "video" with is_new false, the post is sent as is. For
     * "video" with is_new true, the file is uploaded, or compressed first if large. For any other
     * type with is_new false, the post is sent as is. For any other type with is_new true, the
     * image is resized and uploaded. Each path builds the same two-level JSON: an inner message
     * object and an outer wrapper with the author fields. The path then calls editfanupdate for
     * admins or savefanupdates for everyone else.
     */
    private void uploadFanUpdate(String type, JSONObject message) {
        // Every type other than exactly "video", including an unknown one, is handled as an image
        // by the else branch below.
        if(type.equals("video")){
            // optBoolean gives false when is_new is missing, so an item without the flag is
            // treated as existing media: its value and thumblink are posted without any upload.
            if(!message.optBoolean("is_new")){
                try {
                    long currenttime = System.currentTimeMillis();
                    JSONObject messageobject = new JSONObject();
                    messageobject.put("title",message.optString("title"));
                    messageobject.put("type",message.optString("type"));
                    messageobject.put("roomtype","fanupdate");
                    messageobject.put("username", AppPreferences.getUsername(this));
                    messageobject.put("banternickname", AppPreferences.getBanterNickname(this));
                    messageobject.put("time",currenttime);
                    messageobject.put("relatedteam",message.optInt("relatedteam"));

                    // A new random messageid is made on every send, even when an admin is editing
                    // an existing update.
                    messageobject.put("messageid",AppUtils.generateRandomString());
                    messageobject.put("caption", message.optString("caption"));
                    messageobject.put("value", message.optString("value"));
                    messageobject.put("thumblink", message.optString("thumblink"));
                    messageobject.put("subtype", message.optString("subtype"));

                    JSONObject messagejson = new JSONObject();
                    // Only admins send fanupdateid, taken from the item's id, and this matches the
                    // choice of editfanupdate below. optString gives an empty string when id is
                    // absent.
                    if(message.optBoolean("isAdmin")){
                        messagejson.put("fanupdateid",message.optString("id"));
                    }
                    // optInt gives 0 when relatedteam is missing or not a number. The non-video
                    // branches use opt instead, which keeps the original value and type.
                    messagejson.put("relatedteam",message.optInt("relatedteam"));
                    messagejson.put("message",messageobject);
                    messagejson.put("time",currenttime);
                    messagejson.put("username", AppPreferences.getUsername(this));
                    messagejson.put("banternickname", AppPreferences.getBanterNickname(this));

                    JSONObject reply = null;
                    if(message.optBoolean("isAdmin")){
                        reply = api.sendApiRequest("editfanupdate",messagejson);
                    }else {
                        reply = api.sendApiRequest("savefanupdates",messagejson);
                    }
                    // A null reply and a reply without success=true both clear debugEnabled and
                    // show the same error toast. Only success sets the flag and sends the
                    // FanUpdate broadcast to local listeners.
                    if(reply!=null){
                        if(reply.optBoolean("success")){
                            ProfileImageUtils.debugEnabled=true;
                            Intent intent = new Intent("com.dorvatec.footballfan.FanUpdate");
                            LocalBroadcastManager.getInstance(FanUpdateUploadService.this).sendBroadcast(intent);
                        }else{
                            ProfileImageUtils.debugEnabled=false;
                            AppUtils.showToast(this, R.string.fan_update_post_error);
                        }
                    }else{
                        ProfileImageUtils.debugEnabled=false;
                        AppUtils.showToast(this, R.string.fan_update_post_error);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // The upload copy gets a newly generated name with .mp4 in the fan-updates
                // directory, whatever the extension of the source.
                String newimagename = ProfileImageUtils.generateImageName()+".mp4";
                String saveimagename= StoragePaths.Paths.fanUpdatesSlashDir+newimagename;
                // value is checked here as a plain file path, and a missing file ends the call
                // without any toast. The direct copy below reads the same string as a Uri instead.
                File mSourcePath = new File(message.optString("value"));
                if(!mSourcePath.exists()){
                    return;
                }
                long fileSize = mSourcePath.length();
                // Converts bytes to whole KiB by integer division. The compression threshold of
                // 10240 KiB is 10 MiB. For example, 15,000,000 bytes gives 14648 and goes to
                // compression, while 5,000,000 bytes gives 4882 and is uploaded directly.
                long file_size = fileSize/1024;
                // videos of 10 MB and more are compressed before upload
                if (file_size>=10240){
                    // Returns at once: the compressor writes to saveimagename and, when done, runs
                    // the upload and post itself on an io thread. The worker thread is then free
                    // to take the next queued intent.
                    compressAndUploadVideo(message, saveimagename);
                    return;
                }
                try {
                    // Copies the source into the fan-updates directory. Everything after this
                    // works on that copy, and the upload and thumbnail are made only if the copy
                    // exists.
                    AppUtils.copyUriToFile(saveimagename, Uri.parse(message.optString("value")));
                    if(saveimagename!=null && (new File(saveimagename)).exists()) {
                        // MINI_KIND asks for the smaller video thumbnail. It is compressed as JPEG
                        // at quality 80 and Base64-encoded with DEFAULT flags, which add line
                        // breaks, so that it can be sent as a text form field.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(saveimagename, MediaStore.Video.Thumbnails.MINI_KIND);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] byteArray = stream.toByteArray();
                        String dataimage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                        String charset = "UTF-8";               // Set request parameters.
                        String requestURL = "https://api.fanhub.example/api/api.php";

                        MultipartUploader multipart = new MultipartUploader(requestURL, charset);

                        multipart.addHeader("User-Agent", "CodeJava");
                        multipart.addHeader("Test-Header", "Header-Value");

                        // The server tells requests apart by the cmd field. Video uploads send the
                        // whole username as jid, while the image branch sends only the part before
                        // '@'.
                        multipart.addFormField("cmd", "video");
                        multipart.addFormField("jid", AppPreferences.getUsername(FanUpdateUploadService.this));
                        multipart.addFormField("thumb_byte", dataimage);
                        File file = new File(saveimagename);
                        multipart.addFilePart("uploaded", file);

                        // Sends the multipart request and blocks this worker thread until the
                        // response body is read. A null response skips the post, with no toast.
                        String response = multipart.finishAndReadResponse();
                        if(response!=null){
                            JSONObject serverresponseobject = new JSONObject(response);
                            String videolink = serverresponseobject.optString("link");
                            // tofile is the local copy, located by its own file name. fromfile
                            // takes the last path segment of the returned link. For a link ending
                            // in /v123.mp4, the local copy is copied to v123.mp4 and then deleted,
                            // so the file stored locally carries the server's name.
                            File tofile = new File(StoragePaths.Paths.fanUpdatesSlashDir, saveimagename.substring(saveimagename.lastIndexOf("/") + 1, saveimagename.length()));
                            File fromfile = new File(StoragePaths.Paths.fanUpdatesSlashDir, videolink.substring(videolink.lastIndexOf("/") + 1, videolink.length()));
                            AppUtils.copyUriToFile(fromfile.getAbsolutePath(), Uri.fromFile(tofile));
                            tofile.delete();

                            long currenttime = System.currentTimeMillis();
                            JSONObject messageobject = new JSONObject();
                            messageobject.put("title",message.optString("title"));
                            messageobject.put("type",message.optString("type"));
                            messageobject.put("roomtype","fanupdate");
                            messageobject.put("username", AppPreferences.getUsername(this));
                            messageobject.put("banternickname", AppPreferences.getBanterNickname(this));
                            messageobject.put("time", currenttime);
                            messageobject.put("relatedteam", message.optInt("relatedteam"));
                            messageobject.put("messageid", AppUtils.generateRandomString());

                            messageobject.put("caption", message.optString("caption"));
                            // The posted value and thumblink come from the server response, not
                            // from the intent, so the post points at the uploaded media.
                            messageobject.put("value", serverresponseobject.optString("link"));
                            messageobject.put("thumblink",	serverresponseobject.optString("thumblink"));
                            messageobject.put("subtype", message.optString("subtype"));

                            JSONObject messagejson = new JSONObject();
                            if(message.optBoolean("isAdmin")){
                                messagejson.put("fanupdateid",message.optString("id"));
                            }
                            messagejson.put("relatedteam", message.optInt("relatedteam"));
                            messagejson.put("message",messageobject);
                            messagejson.put("time",currenttime);
                            messagejson.put("username", AppPreferences.getUsername(this));
                            messagejson.put("banternickname", AppPreferences.getBanterNickname(this));

                            JSONObject reply = null;
                            if(message.optBoolean("isAdmin")){
                                reply = api.sendApiRequest("editfanupdate",messagejson);
                            }else {
                                reply = api.sendApiRequest("savefanupdates",messagejson);
                            }
                            if(reply!=null){
                                if(reply.optBoolean("success")){
                                    ProfileImageUtils.debugEnabled=true;
                                    Intent intent = new Intent("com.dorvatec.footballfan.FanUpdate");
                                    LocalBroadcastManager.getInstance(FanUpdateUploadService.this).sendBroadcast(intent);
                                }else{
                                    ProfileImageUtils.debugEnabled=false;
                                    AppUtils.showToast(this, R.string.fan_update_post_error);
                                }
                            }else{
                                ProfileImageUtils.debugEnabled=false;
                                AppUtils.showToast(this, R.string.fan_update_post_error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }else{
            // Same as the existing-video branch, but this catch takes every exception type.
            if(!message.optBoolean("is_new")){
                try {
                    long currenttime = System.currentTimeMillis();
                    JSONObject messageobject = new JSONObject();
                    messageobject.put("title",message.optString("title"));
                    messageobject.put("type",message.optString("type"));
                    messageobject.put("roomtype","fanupdate");
                    messageobject.put("username", AppPreferences.getUsername(this));
                    messageobject.put("banternickname", AppPreferences.getBanterNickname(this));
                    messageobject.put("time", currenttime);
                    messageobject.put("relatedteam", message.optInt("relatedteam"));
                    messageobject.put("messageid", AppUtils.generateRandomString());
                    messageobject.put("caption", message.optString("caption"));
                    messageobject.put("value", message.optString("value"));
                    messageobject.put("thumblink", message.optString("thumblink"));
                    messageobject.put("subtype", message.optString("subtype"));

                    JSONObject messagejson = new JSONObject();
                    if(message.optBoolean("isAdmin")){
                        messagejson.put("fanupdateid",message.optString("id"));
                    }
                    // opt keeps relatedteam as it came, whether a number or a string. If the key
                    // is missing, opt returns null, and putting null with org.json removes the
                    // key, so the outer object is sent without relatedteam.
                    messagejson.put("relatedteam", message.opt("relatedteam"));
                    messagejson.put("message",messageobject);
                    messagejson.put("time",currenttime);
                    messagejson.put("username", AppPreferences.getUsername(this));
                    messagejson.put("banternickname", AppPreferences.getBanterNickname(this));

                    JSONObject reply = null;
                    if(message.optBoolean("isAdmin")){
                        reply = api.sendApiRequest("editfanupdate",messagejson);
                    }else {
                        reply = api.sendApiRequest("savefanupdates",messagejson);
                    }
                    if(reply!=null){
                        if(reply.optBoolean("success")){
                            ProfileImageUtils.debugEnabled=true;
                            Intent intent = new Intent("com.dorvatec.footballfan.FanUpdate");
                            LocalBroadcastManager.getInstance(FanUpdateUploadService.this).sendBroadcast(intent);
                        }else{
                            ProfileImageUtils.debugEnabled=false;
                            AppUtils.showToast(this, R.string.fan_update_post_error);
                        }
                    }else{
                        ProfileImageUtils.debugEnabled=false;
                        AppUtils.showToast(this, R.string.fan_update_post_error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // New images always get a .jpg name, because resizeAndSaveImage writes a fresh
                // file from the source path in value.
                String newimagename = ProfileImageUtils.generateImageName()+".jpg";
                String saveimagename= StoragePaths.Paths.fanUpdatesSlashDir+newimagename;
                try {
                    // The upload and post happen only when the resize call returns true. A false
                    // result ends the branch without any toast.
                    boolean newimageexists = AppUtils.resizeAndSaveImage(message.optString("value"), saveimagename);
                    if (newimageexists) {
                        String charset = "UTF-8";
                        String requestURL = "https://api.fanhub.example/api/api.php";
                        MultipartUploader multipart = new MultipartUploader(requestURL, charset);

                        multipart.addHeader("User-Agent", "CodeJava");
                        multipart.addHeader("Test-Header", "Header-Value");

                        // Image uploads send no thumb_byte field, unlike video uploads, so the
                        // server's thumblink is the only thumbnail source.
                        multipart.addFormField("cmd", "image");
                        String username = AppPreferences.getUsername(FanUpdateUploadService.this);
                        // Sends only the part of the username before the first '@'. For example,
                        // user@server gives user. A username with no '@' is sent whole.
                        multipart.addFormField("jid", username.split("@")[0]);
                        File file = new File(saveimagename);
                        multipart.addFilePart("uploaded", file);

                        String response = multipart.finishAndReadResponse();
                        // Writes the raw server reply to standard output before it is parsed.
                        System.out.println("SERVER REPLIED:" + response);
                        if (response != null) {
                            JSONObject serverresponseobject = new JSONObject(response);
                            // The variable holds the image link despite its name. The rename below
                            // works the same way as in the video branches.
                            String videolink = serverresponseobject.optString("link");
                            File tofile = new File(StoragePaths.Paths.fanUpdatesSlashDir, saveimagename.substring(saveimagename.lastIndexOf("/") + 1, saveimagename.length()));
                            File fromfile = new File(StoragePaths.Paths.fanUpdatesSlashDir, videolink.substring(videolink.lastIndexOf("/") + 1, videolink.length()));
                            AppUtils.copyUriToFile(fromfile.getAbsolutePath(), Uri.fromFile(tofile));
                            tofile.delete();

                            long currenttime = System.currentTimeMillis();
                            JSONObject messageobject = new JSONObject();
                            messageobject.put("title", message.optString("title"));
                            messageobject.put("type", message.optString("type"));
                            messageobject.put("roomtype", "fanupdate");
                            messageobject.put("username", AppPreferences.getUsername(this));
                            messageobject.put("banternickname", AppPreferences.getBanterNickname(this));
                            messageobject.put("time", currenttime);
                            messageobject.put("relatedteam", message.optInt("relatedteam"));
                            messageobject.put("messageid", AppUtils.generateRandomString());

                            messageobject.put("caption", message.optString("caption"));
                            messageobject.put("value", serverresponseobject.optString("link"));
                            messageobject.put("thumblink", serverresponseobject.optString("thumblink"));
                            messageobject.put("subtype", message.optString("subtype"));

                            JSONObject messagejson = new JSONObject();
                            if(message.optBoolean("isAdmin")){
                                messagejson.put("fanupdateid",message.optString("id"));
                            }
                            messagejson.put("relatedteam", message.opt("relatedteam"));
                            messagejson.put("message", messageobject);
                            messagejson.put("time", currenttime);
                            messagejson.put("username", AppPreferences.getUsername(this));
                            messagejson.put("banternickname", AppPreferences.getBanterNickname(this));

                            JSONObject reply = null;
                            if(message.optBoolean("isAdmin")){
                                reply = api.sendApiRequest("editfanupdate",messagejson);
                            }else {
                                reply = api.sendApiRequest("savefanupdates",messagejson);
                            }
                            if(reply!=null){
                                if(reply.optBoolean("success")){
                                    ProfileImageUtils.debugEnabled=true;
                                    Intent intent = new Intent("com.dorvatec.footballfan.FanUpdate");
                                    LocalBroadcastManager.getInstance(FanUpdateUploadService.this).sendBroadcast(intent);
                                }else{
                                    ProfileImageUtils.debugEnabled=false;
                                    AppUtils.showToast(this, R.string.fan_update_post_error);
                                }
                            }else{
                                ProfileImageUtils.debugEnabled=false;
                                AppUtils.showToast(this, R.string.fan_update_post_error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both new-media branches end here whether or not the upload worked, and failures
                // reach only the stack trace unless a reply was received.
                return;
            }
        }
    }

    /**
     * Compresses the video at value into uploadpath, then, in onNext, uploads it with the same
     * steps as the direct video branch in uploadFanUpdate. message and uploadpath are final so
     * that the anonymous subscriber can read them after this method has returned.
     */
    private void compressAndUploadVideo(final JSONObject message,final String uploadpath){
        // The "media_codec" option is passed to VideoCompressor.create as given. The doOnSubscribe
        // action is empty. observeOn moves delivery to the io scheduler, so the upload below does
        // not run on the service's handler thread.
        VideoCompressor.create("media_codec").input(new File(message.optString("value"))).output(new File(uploadpath)).compress().doOnSubscribe(new rx.functions.Action0() {
            @Override
            public void call() {
            }
        }).observeOn(rx.schedulers.Schedulers.io()).subscribe(new Subscriber<VideoCompressor.CompressedVideo>() {
            @Override
            public void onCompleted() {
            }

            // Runs on an io thread for each compressed result. The result object itself is not
            // read; the method goes by whether the file at uploadpath exists.
            @Override
            public void onNext(VideoCompressor.CompressedVideo compressedVideo) {
                try {
                    String saveimagename = uploadpath;
                    // If the compressor produced no output file, nothing is uploaded and no toast
                    // appears.
                    if (saveimagename != null && (new File(saveimagename)).exists()) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(saveimagename, MediaStore.Video.Thumbnails.MINI_KIND);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] byteArray = stream.toByteArray();
                        String dataimage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                        String charset = "UTF-8";               // Set request parameters.
                        String requestURL = "https://api.fanhub.example/api/api.php";

                        MultipartUploader multipart = new MultipartUploader(requestURL, charset);

                        multipart.addHeader("User-Agent", "CodeJava");
                        multipart.addHeader("Test-Header", "Header-Value");

                        multipart.addFormField("cmd", "video");
                        // Like the direct video upload, this sends the full username as jid,
                        // together with the Base64 thumbnail.
                        multipart.addFormField("jid", AppPreferences.getUsername(FanUpdateUploadService.this));
                        multipart.addFormField("thumb_byte", dataimage);
                        File file = new File(saveimagename);
                        multipart.addFilePart("uploaded", file);

                        // Blocks the io thread until the server answers. A null response ends
                        // onNext silently.
                        String response = multipart.finishAndReadResponse();
                        if(response!=null){
                            JSONObject serverresponseobject = new JSONObject(response);
                            String videolink = serverresponseobject.optString("link");
                            File tofile = new File(StoragePaths.Paths.fanUpdatesSlashDir, saveimagename.substring(saveimagename.lastIndexOf("/") + 1, saveimagename.length()));
                            File fromfile = new File(StoragePaths.Paths.fanUpdatesSlashDir, videolink.substring(videolink.lastIndexOf("/") + 1, videolink.length()));
                            AppUtils.copyUriToFile(fromfile.getAbsolutePath(), Uri.fromFile(tofile));
                            // Removes the compressed file under its generated name after it has
                            // been copied to the name taken from the server link.
                            tofile.delete();
                            long currenttime = System.currentTimeMillis();
                            JSONObject messageobject = new JSONObject();
                            messageobject.put("title", message.optString("title"));
                            messageobject.put("type", message.optString("type"));
                            messageobject.put("roomtype", "fanupdate");
                            messageobject.put("username", AppPreferences.getUsername(FanUpdateUploadService.this));
                            messageobject.put("banternickname", AppPreferences.getBanterNickname(FanUpdateUploadService.this));
                            messageobject.put("time", currenttime);
                            messageobject.put("relatedteam", message.optInt("relatedteam"));
                            messageobject.put("messageid", AppUtils.generateRandomString());

                            messageobject.put("caption", message.optString("caption"));
                            messageobject.put("value", serverresponseobject.optString("link"));
                            messageobject.put("thumblink", serverresponseobject.optString("thumblink"));
                            messageobject.put("subtype", message.optString("subtype"));
                            JSONObject messagejson = new JSONObject();
                            // The admin flag chooses both the fanupdateid field and the edit
                            // endpoint, exactly as in uploadFanUpdate.
                            if(message.optBoolean("isAdmin")){
                                messagejson.put("fanupdateid",message.optString("id"));
                            }
                            messagejson.put("relatedteam", message.optInt("relatedteam"));
                            messagejson.put("message", messageobject);
                            messagejson.put("time", currenttime);
                            messagejson.put("username", AppPreferences.getUsername(FanUpdateUploadService.this));
                            messagejson.put("banternickname", AppPreferences.getBanterNickname(FanUpdateUploadService.this));

                            JSONObject reply = null;
                            if(message.optBoolean("isAdmin")){
                                reply = api.sendApiRequest("editfanupdate",messagejson);
                            }else {
                                reply = api.sendApiRequest("savefanupdates",messagejson);
                            }
                            // Updates the same static debugEnabled flag as the other paths, so its
                            // value reflects whichever post finished last, from any thread.
                            if(reply!=null){
                                if(reply.optBoolean("success")){
                                    ProfileImageUtils.debugEnabled=true;
                                    Intent intent = new Intent("com.dorvatec.footballfan.FanUpdate");
                                    LocalBroadcastManager.getInstance(FanUpdateUploadService.this).sendBroadcast(intent);
                                }else{
                                    ProfileImageUtils.debugEnabled=false;
                                    AppUtils.showToast(FanUpdateUploadService.this, R.string.fan_update_post_error);
                                }
                            }else{
                                ProfileImageUtils.debugEnabled=false;
                                AppUtils.showToast(FanUpdateUploadService.this, R.string.fan_update_post_error);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A compression failure arrives here instead of at onNext: it is printed and the error
            // toast is shown, but debugEnabled is left unchanged.
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(FanUpdateUploadService.this, R.string.fan_update_post_error);
            }
        });
    }
}
