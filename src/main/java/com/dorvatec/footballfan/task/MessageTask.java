package com.dorvatec.footballfan.task;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorvatec.footballfan.database.ConversationTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.xmpp.XmppManager;

/**
 * Base of the tasks that send one chat message. The row from toContentValues is stored, the
 * conversation shows the body as its latest message, and sendMessage sends the packet. A row that
 * still waits for its upload (message status 4, 5 or 7) is sent later by OfflineMessageService,
 * which is started for it.
 */
public abstract class MessageTask extends ListenerTask<Void, Void, Boolean> {

    /**
     * The chat (a bare JID, or the room's), its display name and the text shown for the message.
     */
    protected String jid;
    protected String nickname;
    protected String body;

    private int chatType;

    public MessageTask(ApiResult.Callback<Boolean> callback, Context context, String jid,
                       String nickname, String body, int chatType, int shareInfo) {
        super(callback, context);
        this.jid = jid;
        this.nickname = nickname;
        this.body = body;
        this.chatType = chatType;
    }

    /**
     * The message row to insert; time is the send time in milliseconds.
     */
    protected abstract ContentValues toContentValues(long time);

    /**
     * Sends the stored message, when it is ready to go.
     */
    protected abstract void sendMessage(Context context);

    @Override
    protected ApiResult<Boolean> doInBackground(Void... params) {
        Context context = getContext();
        // Without a context no callback is made.
        if (context == null) {
            return null;
        }
        try {
            long time = System.currentTimeMillis();
            ContentValues values = toContentValues(time);
            context.getContentResolver().insert(ProviderContract.Message.CONTENT_URI, values);
            updateConversation(context, time);

            sendMessage(context);

            int status = values.getAsInteger("message_status");
            if (status == 4 || status == 5 || status == 7) {
                XmppManager.getInstance(context).startOfflineMessageService();
            }
            return ApiResult.success(true);
        } catch (Exception e) {
            return ApiResult.failure(e);
        }
    }

    /**
     * The conversation gets the body as its latest message, with status 0 until it is sent. A chat
     * without a conversation yet gets one.
     */
    private void updateConversation(Context context, long time) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.Conversation.CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{jid}, null);
        if (cursor.moveToFirst()) {
            Uri uri = ContentUris.withAppendedId(ProviderContract.Conversation.CONTENT_URI,
                    cursor.getInt(cursor.getColumnIndex("_id")));
            context.getContentResolver().update(uri, ConversationTable.latestMessage(body, time, false, 0), null, null);
        } else {
            context.getContentResolver().insert(ProviderContract.Conversation.CONTENT_URI,
                    ConversationTable.fullConversation(jid, nickname, body, time, 0, 0, false, chatType, 0, 0));
        }
        cursor.close();
    }
}
