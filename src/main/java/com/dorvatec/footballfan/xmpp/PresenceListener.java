/*
 * Forwards each presence packet to MessageService as a PRESENCE_RECEIVED intent with the sender's
 * bare JID, the presence type and any status text.
 */
package com.dorvatec.footballfan.xmpp;

import android.content.Context;
import android.content.Intent;

import com.dorvatec.footballfan.service.MessageService;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class PresenceListener implements PacketListener {

	private Context context;
	
	public PresenceListener(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void processPacket(Packet packet) {

		Presence presence = (Presence)packet;
		Presence.Type type = presence.getType();
		
		Intent presenceIntent = new Intent("com.dorvatec.footballfan.intent.action.PRESENCE_RECEIVED",
				null, context, MessageService.class);
		
		presenceIntent.putExtra("com.dorvatec.footballfan.From", StringUtils.parseBareAddress(presence.getFrom()));
		// The type is sent as its enum ordinal, so the receiver must decode it with the same
		// Presence.Type order.
		presenceIntent.putExtra("com.dorvatec.footballfan.Type", type.ordinal());
		
		// A null status is left out, so receivers see the extra as absent.
		if(presence.getStatus() != null)
		{
			presenceIntent.putExtra("com.dorvatec.footballfan.Status", presence.getStatus());
		}
		
		context.startService(presenceIntent);
	}

}
