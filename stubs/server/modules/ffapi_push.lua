-- Push when offline: a chat message or a room invite for a user who has no session goes out as a
-- push to the token the app registered with updateandroidfcm (the fcm store), as the push service
-- would deliver it: a notification (title, body) and the data keys that the app's
-- NotificationService reads (type, roomtype, roomid, username, subtype).
--
-- There is no push service here: a push is written to data/outbox/<token>.json ({ token, username,
-- time, notification = { title, body }, data }), where a test reads it. The message itself is
-- still kept by mod_offline for the next login.

local ffapi = ...;
local lfs = require "lfs";

local module, json, store = ffapi.module, ffapi.json, ffapi.store;

local outbox_dir = module:get_option_path("ffapi_outbox_dir", "outbox", "data");

-- What the notification says for a message that is not text (the app's own labels).
local labels = {
	image = "Photo", video = "Video", audio = "Audio", document = "Document", location = "Location",
};

-- The notification and data of the message body (the app's JSON), or nil when it is not a
-- message the user is told about (receipts, typing, block notices, room headers).
local function push_of(body, sender)
	if body.type == "header" then
		if body.subtype ~= "invite" then return nil; end
		return { title = tostring(body.roomname or ""), body = tostring(body.value or "") }, {
			type = "header", subtype = "invite", roomtype = tostring(body.roomtype or ""),
			roomid = tostring(body.roomid or ""), username = tostring(body.username or sender),
		};
	end
	if body.type ~= "text" and not labels[body.type] then return nil; end
	local profile = ffapi.profile_of(ffapi.username_of(sender)) or {};
	return {
		title = tostring(profile.name or ffapi.username_of(sender)),
		body = body.type == "text" and tostring(body.value or "") or labels[body.type],
	}, {
		type = body.type, subtype = "", roomtype = tostring(body.roomtype or "chat"),
		roomid = tostring(body.roomid or ""), username = sender,
	};
end

if module.host == ffapi.user_host then
	-- Before mod_offline stores the message; returns nothing, so it is stored as well.
	module:hook("message/offline/handle", function (event)
		local stanza = event.stanza;
		if stanza.attr.type ~= "chat" then return; end
		local fcm = store("fcm"):get(event.username);
		if not fcm or not fcm.token or fcm.token == "none" or not fcm.token:match("^[%w_%-]+$") then return; end
		local body = json.decode(stanza:get_child_text("body") or "");
		if type(body) ~= "table" then return; end
		local notification, data = push_of(body, ffapi.jid_bare(stanza.attr.from));
		if not notification then return; end
		-- Written aside and then renamed, so a reader never sees half a push.
		lfs.mkdir(outbox_dir);
		local path = outbox_dir .. "/" .. fcm.token .. ".json";
		local f, err = io.open(path .. ".part", "wb");
		if not f then
			module:log("error", "Could not push to %s: %s", event.username, err);
			return;
		end
		f:write(json.encode({ token = fcm.token, username = event.username, time = ffapi.now_ms(),
			notification = notification, data = data }));
		f:close();
		os.rename(path .. ".part", path);
	end, 1);
end
