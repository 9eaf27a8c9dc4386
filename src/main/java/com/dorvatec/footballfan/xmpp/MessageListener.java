/*
 * Handles incoming XMPP message packets, turning receipts into stored delivery states, chat-state
 * stanzas into local broadcasts, and JSON bodies into MESSAGE_RECEIVED intents for MessageService.
 * processPacket is the single entry point: it settles receipts first, then drops senders the
 * database marks as blocked, acknowledges the rest with a delivery receipt, and branches on
 * whether a body is present. A body's JSON "type" picks the handler; image and video download
 * their thumbnail inline before the intent is sent. A "header" body with subtype "invite" fetches
 * room details and members through API requests, stores them and announces the new room. The
 * helpers share only the Context and the singletons they look up.
 */
package com.dorvatec.footballfan.xmpp;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvatec.footballfan.ChatActivity;
import com.dorvatec.footballfan.OTPChoiceActivity;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.database.MessageStatusTable;
import com.dorvatec.footballfan.database.ProviderContract;
import com.dorvatec.footballfan.model.MatchInfo;
import com.dorvatec.footballfan.service.MessageService;
import com.dorvatec.footballfan.utils.AppPreferences;
import com.dorvatec.footballfan.utils.CacheDirs;
import com.dorvatec.footballfan.utils.ContactProviderBatch;
import com.dorvatec.footballfan.utils.NotificationHelper;
import com.dorvatec.footballfan.utils.ProfileImageUtils;
import com.dorvatec.footballfan.utils.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListener implements PacketListener {

	private static final String logTag = MessageListener.class
			.getSimpleName();

	private Context context;

	NotificationHelper localStore;

	/**
	 * Action used when the sender's chat is the active one; extra_chatstatus carries "typing...",
	 * "online" or an empty string.
	 */
	public static final String chatStatusBroadcast = MessageListener.class.getName() + "ChatStatusBroadcast";
	/**
	 * Action used when the sender's chat is not active; carries the sender's bare JID under From
	 * and "typing..." or an empty string.
	 */
	public static final String chatStatusConversionBroadcast = MessageListener.class.getName() + "ChatStatusConversionBroadcast";

	public MessageListener(Context context) {
		this.context = context;

		localStore = new NotificationHelper(context);

	}


	/**
	 * Puts each LocationData extension into the intent under one key. With several, putExtra
	 * overwrites, so the last one wins. A packet without extensions leaves the intent unchanged.
	 */
	private void attachLocation(Intent messageIntent, Message packet) {
		Collection<PacketExtension> extensions = packet.getExtensions();
		if (null != extensions) {
			Iterator<PacketExtension> iterator = extensions.iterator();
			while (iterator.hasNext()) {
				PacketExtension item = iterator.next();
				if (item instanceof LocationData) {
					messageIntent.putExtra("com.dorvatec.footballfan.Location", (LocationData) item);
				}
			}
		}
	}

	/**
	 * Saves the file at the URL under the app files dir plus StoragePaths.Paths.thumbSubPath,
	 * named by the URL's last segment. Null or empty URLs are skipped, and every failure is
	 * printed and swallowed, so the caller still goes on to send its intent.
	 */
	private void downloadThumbnail(String thumbFileUrl) {
		try {

			if (thumbFileUrl != null && !thumbFileUrl.equals("")) {

				String dirPath = null;
				dirPath = context.getFilesDir().getAbsolutePath() + "thumb";
				File downloadPath = new File(dirPath);
				if (!downloadPath.exists()) {
					downloadPath.mkdir();
				}
				String thumbFilePath = context.getFilesDir().getAbsolutePath() + StoragePaths.Paths.thumbSubPath + thumbFileUrl.substring(
						thumbFileUrl.lastIndexOf("/") + 1,
						thumbFileUrl.length());


				int count;

				URL url = new URL(thumbFileUrl);
				URLConnection conection = url.openConnection();
				conection.connect();
				conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(conection.getInputStream());
				OutputStream output = null;
				try {
					output = new FileOutputStream(thumbFilePath);

					byte data[] = new byte[1024];

					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
				} finally {
					// The nested finally closes the input stream even when closing the output
					// throws.
					try {
						if (output != null) {
							output.close();
						}
					} finally {
						input.close();
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the room's member list and stores only its length as the fan count. An unsuccessful
	 * response leaves the count as it was; any exception, such as a missing responseData array, is
	 * printed and ignored.
	 */
	private void updateRoomUsers(String roomId){
		try{


			JSONObject object = new JSONObject();
			object.put("roomid",roomId);
			JSONObject response = XmppManager.getInstance(context).sendApiRequest("getbanterroomusers",object);
			if (response.optBoolean("success")) {
				JSONArray responseArray = response.optJSONArray(("responseData"));
				ContactProviderBatch.updateFanCount(context, roomId, responseArray.length());
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Inclusive at both ends: a test date equal to the start or the end counts as inside.
	 */
	boolean isWithinRange(Date testDate, Date startDate, Date endDate) {
		return !testDate.before(startDate) && !testDate.after(endDate);
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			// Directories are created only when both storage permissions are granted; a failure is
			// printed and the packet is still processed.
			if(android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				CacheDirs.createAppDirectories();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Requires that only Message packets reach this listener; any other Packet would throw
		// ClassCastException here.
		Message msg = (Message)packet;

		// A normal message is a receipt from the peer for a message sent to it: delivered, or read
		// when it carries the read mark. The message only moves forward (1 sent, 2 delivered, 3
		// read); the peer's messagestatus row keeps the time of each.
		if (msg.getType() == Message.Type.normal) {
			DeliveryReceipt delivered = (DeliveryReceipt) msg.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
			ReadReceiptExtension read = (ReadReceiptExtension) msg.getExtension(ReadReceiptExtension.ELEMENT, ReadReceiptExtension.NAMESPACE);
			// When both extensions are present the read receipt wins, so status becomes 3.
			String messageId = read != null ? read.getId() : delivered != null ? delivered.getId() : null;
			if (messageId != null) {
				int status = read != null ? 3 : 2;
				if (DatabaseHelper.getInstance(context).getMessageStatus(messageId) < status) {
					DatabaseHelper.getInstance(context).updateMessageStatus(messageId, status);
				}
				ContentValues values = MessageStatusTable.messageStatus(status);
				try {
					// The receipt time comes from the body's JSON "time"; a JSON body without that
					// key stores 0, and a body that is not JSON falls back to the current time.
					values.put(status == 3 ? "seen_time" : "deliver_time", new JSONObject(msg.getBody()).optLong("time"));
				} catch (Exception e) {
					values.put(status == 3 ? "seen_time" : "deliver_time", System.currentTimeMillis());
				}
				// The row is matched on message id and the sender's bare JID, so a receipt from
				// one recipient changes only that recipient's row.
				context.getContentResolver().update(ProviderContract.MessageStatus.CONTENT_URI, values,
						"messageid=? AND jid=?", new String[]{messageId, StringUtils.parseBareAddress(msg.getFrom())});
			}
			// Returning here keeps receipts from being acknowledged or parsed as content.
			return;
		}

		// Only a blocked value of 0 lets the packet through; any other value drops it silently,
		// with no receipt sent.
		if (DatabaseHelper.getInstance(context).getBlocked(StringUtils.parseBareAddress(msg.getFrom()))==0) {


			// Every message from an unblocked sender is acknowledged before parsing, including
			// chat-state-only ones and bodies that later fail to parse.
			XmppManager.getInstance(context).sendDeliveryReceipt(msg.getFrom(),
					msg.getPacketID(),1);


			// A message without a body carries only a chat state.
			if(msg.getBody()==null) {

				if(MessageService.isActiveChat(StringUtils.parseBareAddress(msg.getFrom()))){

					// States are found by substring search on the XML. The "<" before "active"
					// keeps "<inactive" from matching as online.
					String status = msg.toXML().toString();

					Intent intentStatus=null;
					if(status.contains(ChatState.composing.toString())) {
						intentStatus = new Intent(chatStatusBroadcast);
						intentStatus.putExtra("extra_chatstatus", "typing...");
					}
					else if(status.contains("<" + ChatState.active.toString())) {
						intentStatus = new Intent(chatStatusBroadcast);
						intentStatus.putExtra("extra_chatstatus", "online");
					}
					else {
						intentStatus = new Intent(chatStatusBroadcast);
						intentStatus.putExtra("extra_chatstatus", "");
					}

					android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentStatus);
				}
				else {

					if(msg.toXML().toString().contains(ChatState.composing.toString())) {
						Intent intentStatus = new Intent(chatStatusConversionBroadcast);

						intentStatus.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
						intentStatus.putExtra("extra_chatstatus", "typing...");

						android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentStatus);
					}
					else {
						Intent intentStatus = new Intent(chatStatusConversionBroadcast);

						intentStatus.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
						intentStatus.putExtra("extra_chatstatus", "");

						android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentStatus);
					}

				}

			}
			else {
				JSONObject jobject = null;
				try {

					// A body that is not JSON throws here and the message is dropped in the outer
					// catch.
					jobject = new JSONObject(msg.getBody());

					long startTime = DatabaseHelper.getInstance(context).getBlockedTime(StringUtils.parseBareAddress(msg.getFrom()));
					long endTime = DatabaseHelper.getInstance(context).getUnblockedTime(StringUtils.parseBareAddress(msg.getFrom()));
					// skip messages sent while the sender was blocked
					if(!(startTime!=0 && isWithinRange(new Date(jobject.optLong("time")), new Date(startTime), new Date(endTime)))) {

						// Tells the OTP screen that verification succeeded.
						if (jobject.optString("type").equals("verification")) {
							Intent intent = new Intent(OTPChoiceActivity.OTP_VERIFY_ACTION);
							intent.putExtra("extra_verifystatus", true);
							android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} else if (jobject.optString("type").equals("userblock")) {
							// Both block and unblock notices only broadcast the resume action so
							// an open chat can refresh; nothing is stored here.
							Intent intent = new Intent(ChatPacketListener.chatOnResumeBroadcast);
							android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} else if (jobject.optString("type").equals("userunblock")) {
							Intent intent = new Intent(ChatPacketListener.chatOnResumeBroadcast);
							android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} else {
							if (!jobject.optString("type").equals("header")) {
								Intent msgIntent = null;
								// Each content type maps to a Type code for MessageService: text
								// 1, location 3, image 5, video 7, audio 9, document 11. Any other
								// type sends nothing.
								if (jobject.optString("type").equals("text")) {
									msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
											null, context, MessageService.class);
									msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
									msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", jobject.optString("value"));
									msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", jobject.optInt("relatedteam"));
									msgIntent.putExtra("com.dorvatec.footballfan.Type", 1);
									msgIntent.putExtra("com.dorvatec.footballfan.msgid", msg.getPacketID());
									msgIntent.putExtra("com.dorvatec.footballfan.time", jobject.optLong("time"));
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", 1);
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
									msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", jobject.optString("banternickname"));

									List<MatchInfo> messages = new ArrayList<MatchInfo>();

									// Looks up the message being replied to; when its id is
									// unknown, the list stays empty.
									if(DatabaseHelper.getInstance(context).messageIdExists(jobject.optString("reply_messageid"))){

										messages=DatabaseHelper.getInstance(context).getMessagesByMessageId(jobject.optString("reply_messageid"));
									}
									String Path=null;
									if(messages.size() > 0){


										MatchInfo cursorPojo = messages.get(0);
										// The FilePath extra gets the time value of the first
										// stored message with that id, or null when none is
										// stored.
										Path=cursorPojo.getTime();

									}else{
										Path=null;
									}

									msgIntent.putExtra("com.dorvatec.footballfan.FilePath", Path);

									msgIntent.putExtra("com.dorvatec.footballfan.replysender", jobject.optString("reply_sender"));
									msgIntent.putExtra("com.dorvatec.footballfan.reply.msgid", jobject.optString("reply_messageid"));
									msgIntent.putExtra("com.dorvatec.footballfan.reply.msg", jobject.optString("reply_message"));
									msgIntent.putExtra("com.dorvatec.footballfan.reply.msgtype", jobject.optInt("reply_messagetype"));
									// Location extensions are attached for every content type, not
									// just location messages.
									attachLocation(msgIntent, msg);
									context.startService(msgIntent);

								}

								else if (jobject.optString("type").equals("location")) {
									msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
											null, context, MessageService.class);
									msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
									msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", jobject.optString("value"));
									msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", jobject.optInt("relatedteam"));
									msgIntent.putExtra("com.dorvatec.footballfan.Type", 3);
									msgIntent.putExtra("com.dorvatec.footballfan.msgid", msg.getPacketID());
									msgIntent.putExtra("com.dorvatec.footballfan.time", jobject.optLong("time"));
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", 1);
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
									msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", jobject.optString("banternickname"));

									attachLocation(msgIntent, msg);
									context.startService(msgIntent);
								}

								else if (jobject.optString("type").equals("image")) {
									try {
										// The download runs before the intent is sent, so a
										// successful thumbnail is already on disk when
										// MessageService runs; a failed one still sends the
										// intent.
										downloadThumbnail(jobject.optString("thumblink"));

										msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
												null, context, MessageService.class);
										msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
										// The body is a localized placeholder; the remote file URL
										// travels in Live.FilePath and the local FilePath starts
										// empty.
										msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", context.getString(R.string.image_message_body));
										msgIntent.putExtra("com.dorvatec.footballfan.msgid", msg.getPacketID());
										msgIntent.putExtra("com.dorvatec.footballfan.Type", 5);
										msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");

										msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", jobject.optInt("relatedteam"));

										msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath", jobject.optString("value"));
										msgIntent.putExtra("com.dorvatec.footballfan.Thumb.Live.FilePath", jobject.optString("thumblink"));
										msgIntent.putExtra("com.dorvatec.footballfan.time", jobject.optLong("time"));
										msgIntent.putExtra("com.dorvatec.footballfan.msgcaption", jobject.optString("caption"));
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", jobject.optString("banternickname"));
										attachLocation(msgIntent, msg);
										context.startService(msgIntent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (jobject.optString("type").equals("video")) {
									try {
										downloadThumbnail(jobject.optString("thumblink"));

										msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
												null, context, MessageService.class);
										msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
										msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", context.getString(R.string.video_message_body));
										msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
										msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", jobject.optInt("relatedteam"));

										msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath", jobject.optString("value"));
										msgIntent.putExtra("com.dorvatec.footballfan.Thumb.Live.FilePath", jobject.optString("thumblink"));

										msgIntent.putExtra("com.dorvatec.footballfan.Type", 7);
										msgIntent.putExtra("com.dorvatec.footballfan.msgid", msg.getPacketID());
										msgIntent.putExtra("com.dorvatec.footballfan.time", jobject.optLong("time"));
										msgIntent.putExtra("com.dorvatec.footballfan.msgcaption", jobject.optString("caption"));
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", jobject.optString("banternickname"));
										attachLocation(msgIntent, msg);
										context.startService(msgIntent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (jobject.optString("type").equals("audio")) {
									try {

										// Audio and document messages have no thumbnail, so no
										// download happens first.
										msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
												null, context, MessageService.class);
										msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
										msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", context.getString(R.string.audio_message_body));
										msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
										msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath", jobject.optString("value"));
										msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", jobject.optInt("relatedteam"));

										msgIntent.putExtra("com.dorvatec.footballfan.Type", 9);
										msgIntent.putExtra("com.dorvatec.footballfan.msgid", msg.getPacketID());
										msgIntent.putExtra("com.dorvatec.footballfan.time", jobject.optLong("time"));
										msgIntent.putExtra("com.dorvatec.footballfan.msgcaption", jobject.optString("caption"));
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", jobject.optString("banternickname"));
										attachLocation(msgIntent, msg);
										context.startService(msgIntent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (jobject.optString("type").equals("document")) {
									try {

										msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
												null, context, MessageService.class);
										msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(msg.getFrom()));
										msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", context.getString(R.string.document_message_body));
										msgIntent.putExtra("com.dorvatec.footballfan.FilePath", "");
										msgIntent.putExtra("com.dorvatec.footballfan.Live.FilePath", jobject.optString("value"));
										msgIntent.putExtra("com.dorvatec.footballfan.relatedteam", jobject.optInt("relatedteam"));

										msgIntent.putExtra("com.dorvatec.footballfan.Type", 11);
										msgIntent.putExtra("com.dorvatec.footballfan.msgid", msg.getPacketID());
										msgIntent.putExtra("com.dorvatec.footballfan.time", jobject.optLong("time"));
										msgIntent.putExtra("com.dorvatec.footballfan.msgcaption", jobject.optString("caption"));
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", 1);
										msgIntent.putExtra("com.dorvatec.footballfan.FromNickname", jobject.optString("banternickname"));
										attachLocation(msgIntent, msg);
										context.startService(msgIntent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Every non-header type ends here, whether it was handled or not.
								return;
							} else if (!jobject.optString("subtype").equals("invite"))
								return;
							// room invite: fetch the room details and store the room

							try{

								// Only the room id is taken from the invite; all other room data
								// comes from the server.
								String roomid = jobject.optString("roomid");
								JSONObject object = new JSONObject();
								object.put("roomid", roomid);
								// Fetches the room's details; an unsuccessful response stores
								// nothing.
								JSONObject response = XmppManager.getInstance(context).sendApiRequest("getroomdetails", object);
								if (!response.optBoolean("success")) {
									return;
								}
								// Only the first element of responseData is read below.
								JSONArray responseArray = response.optJSONArray(("responseData"));

								//this room already exists
								if(DatabaseHelper.getInstance(context).hasContact(roomid)){

									// A room already stored is only renamed; its members are not
									// refreshed and no announcement is sent.
									ContactProviderBatch.updateTeamName(context, roomid, responseArray.optJSONObject(0).optString("roomname"));

									return;
								}
								// chatType is 2 for banter, 3 for fanupdate and 4 for group; any
								// other room type leaves 0.
								int chatType = 0;
								boolean isGroup = false;

								if(responseArray.optJSONObject(0).optString("roomtype").equals("banter")){
									chatType = 2;
								}
								else if(responseArray.optJSONObject(0).optString("roomtype").equals("fanupdate")) {
									chatType = 3;
								}
								else if(responseArray.optJSONObject(0).optString("roomtype").equals("group")){
									// Only group rooms are joined here, passing the invite's time
									// to the join call.
									XmppManager.getInstance(context).joinRoomSince(roomid, jobject.optLong("time"));
									chatType = 4;
									isGroup = true;

								}

								// Any roomstatus other than "active" counts as left, which skips
								// storing members and the announcement but still refreshes the fan
								// count below.
								boolean isLeft=!responseArray.optJSONObject(0).optString("roomstatus").equals("active");

								if(!isLeft){
									object = new JSONObject();
									object.put("roomid",roomid);
									response = XmppManager.getInstance(context).sendApiRequest("getbanterroomusers", object);
									if (response.optBoolean("success")) {
										JSONArray responseArray1 = response.optJSONArray(("responseData"));
										// Members are upserted one by one; a failed request just
										// skips them, and the announcement is still sent.
										for(int i=0; i<responseArray1.length(); i++){
											JSONObject contact = responseArray1.optJSONObject(i);
											// Each privacy setting is its index in the
											// privacy_levels resource array, or -1 when the value
											// is not listed; a readreciept of "Yes" in any case
											// gives 1.
											ContactProviderBatch.upsertRoomUser(context, roomid, contact.optString("nickname"), contact.optString("username"), contact.optInt("supportteam"),
													Arrays.asList(context.getResources().getStringArray(R.array.privacy_levels)).indexOf(contact.optString("profilephoto")),
													Arrays.asList(context.getResources().getStringArray(R.array.privacy_levels)).indexOf(contact.optString("profilestatus")),
													Arrays.asList(context.getResources().getStringArray(R.array.privacy_levels)).indexOf(contact.optString("lastseen")),
													contact.optString("readreciept").equalsIgnoreCase("Yes") ? 1 : 0,
													contact.optString("status"),contact.optString("avatar"),contact.optBoolean("isAdmin"),contact.optString("email"),contact.optString("contactno"), ProfileImageUtils.userStatusToCode(contact.optString("userstatus")));
										}
									}

									Intent resultIntent = new Intent(context, ChatActivity.class);
									resultIntent.putExtra("com.dorvatec.footballfan.To", StringUtils.parseBareAddress(roomid));
									resultIntent.putExtra("com.dorvatec.footballfan.shareinfo", 1);

									// Taking the request code from the current time makes distinct
									// request codes on each call.
									PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, 0);

									if (AppPreferences.isChangePassword(context) || !AppPreferences.isOtpVerified(context) || !AppPreferences.isMobileEntered(context) || !AppPreferences.isPrimaryTeam(context)) {

									}
									else {
										if (DatabaseHelper.getInstance(context).getContactName(jobject.optString("username"))!=null) {

											DatabaseHelper.getInstance(context).getContactName(jobject.optString("username"));
										} else {
											String userName = jobject.optString("username").split("@")[0];
										}
									}

									// Announces the room to MessageService with Type 13, using the
									// room's bare JID as sender.
									Intent msgIntent = new Intent("com.dorvatec.footballfan.intent.action.MESSAGE_RECEIVED",
											null, context, MessageService.class);
									msgIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(roomid));
									// Groups get the group-created text, every other room type
									// gets the banter-invite text.
									msgIntent.putExtra("com.dorvatec.footballfan.MessageBody", isGroup ? context.getResources().getString(R.string.creategroupsave): context.getResources().getString(R.string.banterinvite));
									msgIntent.putExtra("com.dorvatec.footballfan.Type", 13);
									msgIntent.putExtra("com.dorvatec.footballfan.msgid", roomid.split("@")[0]);
									msgIntent.putExtra("com.dorvatec.footballfan.time", System.currentTimeMillis());
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_Type", chatType);
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_Subject", responseArray.optJSONObject(0).optString("roomname"));
									// Chat_available is 1 for groups and 2 for every other room
									// type.
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_available", isGroup?1:2);
									msgIntent.putExtra("com.dorvatec.footballfan.Chat_admin", 2);
									msgIntent.putExtra("com.dorvatec.footballfan.supportteam", responseArray.optJSONObject(0).optInt("supportteam"));
									msgIntent.putExtra("com.dorvatec.footballfan.opponentteam", responseArray.optJSONObject(0).optInt("opponentteam"));
									context.startService(msgIntent);

								}

								// Runs for every newly stored room, left or active, and makes
								// another member request of its own.
								updateRoomUsers(responseArray.optJSONObject(0).optString("roomid"));


							} catch(Exception e) {
								e.printStackTrace();
							}

						}
					}

				} catch (Exception e) {
					// Any failure while parsing or routing a body ends here; the message is lost,
					// though the delivery receipt has already gone out.
					e.printStackTrace();
				}

			}
		}


	}
}
