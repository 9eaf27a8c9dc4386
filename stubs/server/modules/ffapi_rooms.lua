-- Rooms: banter rooms (rooms.chatserver.example) and groups (conference.xmpp.example), their
-- members, the admin's blocks and the closing of a room; on the MUC hosts, a blocked member's
-- messages are refused and each message marks the room's last activity.
--
-- A room lives in the rooms store (see mod_ffapi.lua) from saveroom on. Its creator is the admin;
-- the fans invited to a banter room are "inactive" until they enter it (the MUC join), the
-- members of a group are "active" at once. A member who leaves is "left", a blocked one
-- "blocked"; a closed room has roomstatus "closed". The room stays in userrooms of each member.
-- A member blocked in a room has a blocks entry (type "banter" or "group") under their own name,
-- so that blockusers tells them where they are blocked; unblocking removes it.

local ffapi = ...;
local array = require "util.array";
local base64 = require "util.encodings".base64;

local module, store, failure = ffapi.module, ffapi.store, ffapi.failure;
local username_of, room_of = ffapi.username_of, ffapi.room_of;

-- At most this many fans are proposed for a new banter room, the latest profiles first.
local max_invites = 50;

-- The app sends the room name Base64 encoded (saveroom); other callers send it plain.
local function plain_name(name)
	name = tostring(name or "");
	if #name % 4 == 0 and name:match("^[%w+/]+=*$") then
		local decoded = base64.decode(name);
		if decoded and decoded ~= "" and utf8.len(decoded) then
			return decoded;
		end
	end
	return name;
end

local function save_room(room)
	return store("rooms"):set(room.roomid, room);
end

-- Puts the user in the room with the status and records the room among the user's rooms.
local function set_member(room, username, status, is_admin)
	room.users = room.users or {};
	local member = room.users[username] or {};
	member.status = status;
	if is_admin then member.isAdmin = true; end
	room.users[username] = member;
	local userrooms = store("userrooms");
	local list = userrooms:get(username) or {};
	list[room.roomid] = true;
	userrooms:set(username, list);
	return member;
end

local function is_admin(room, username)
	local member = username and (room.users or {})[username];
	return member ~= nil and member.isAdmin == true;
end

-- A member as the room screens read it: the fields of room_users and the privacy settings of
-- the member's vCard (the app's defaults when unset).
local function member_item(item)
	local vcard = ffapi.vcard_of(username_of(item.username));
	local function field(name, default)
		local value = vcard and vcard:get_child_text(name);
		if value == nil or value == "" then return default; end
		return value;
	end
	item.profilephoto = field("profilephoto", "Everyone");
	item.profilestatus = field("profilestatus", "Everyone");
	item.lastseen = field("lastseen", "Everyone");
	item.readreciept = field("readreciept", "Yes");
	return item;
end

-- The fans of either team (primary or followed), but the asking user, to invite to a banter room.
function ffapi.commands.getbanterinviteusers(data, from)
	local username = username_of(data.jid) or username_of(from);
	local support, opponent = tonumber(data.supportteam) or 0, tonumber(data.opponentteam) or 0;
	if support == 0 or opponent == 0 then return failure("Please choose both teams."); end
	local fans = {};
	local profiles = store("profiles");
	for other in profiles:users() do
		local profile = profiles:get(other);
		if other ~= username and profile then
			for _, field in ipairs({ "primaryteam", "followedteam1", "followedteam2", "followedteam3" }) do
				local team = tonumber(profile[field]) or 0;
				if team ~= 0 and (team == support or team == opponent) then
					table.insert(fans, { username = other, profile = profile });
					break;
				end
			end
		end
	end
	table.sort(fans, function (a, b) return (a.profile.updated or 0) > (b.profile.updated or 0); end);
	local list = array();
	for i = 1, math.min(#fans, max_invites) do
		local fan = fans[i];
		local vcard = ffapi.vcard_of(fan.username);
		list:push(member_item({
			username = fan.username .. "@" .. ffapi.user_host,
			nickname = fan.profile.nickname or "",
			supportteam = fan.profile.primaryteam or 0,
			status = vcard and vcard:get_child_text("status") or "",
			avatar = vcard and vcard:get_child_text("avatar") or "",
			email = fan.profile.email or "",
			contactno = fan.profile.mobilewithcc or "",
			userstatus = "active",
		}));
	end
	return { success = true, responseData = list };
end

-- A new room: the asking user is its admin, the invited users (local parts) its fans.
function ffapi.commands.saveroom(data, from)
	local roomid = ffapi.jid_bare(data.roomid);
	local username = username_of(data.username) or username_of(from);
	if not roomid or not username then return failure("No room or username"); end
	if room_of(roomid) then return failure("The room exists already"); end
	local roomtype = data.roomtype == "group" and "group" or "banter";
	local room = {
		roomid = roomid, roomname = plain_name(data.roomname), roomtype = roomtype,
		roomstatus = "active", supportteam = tonumber(data.supportteam) or 0,
		opponentteam = tonumber(data.opponentteam) or 0, lastactivitytime = ffapi.now_ms(), users = {},
	};
	set_member(room, username, "active", true);
	for _, invited in ipairs(type(data.invited) == "table" and data.invited or {}) do
		local other = username_of(invited.username);
		if other and other ~= username then
			set_member(room, other, roomtype == "group" and "active" or "inactive");
		end
	end
	local ok, err = save_room(room);
	if not ok then return failure(err or "Could not save the room"); end
	return { success = true, responseData = array() };
end

-- A user joins the room (or is added to a group): the member's status, default "active", and
-- the team they support in it.
function ffapi.commands.savebanterroom(data, from)
	local room = room_of(ffapi.jid_bare(data.roomid) or "");
	local username = username_of(data.username) or username_of(from);
	if not room or not username then return failure("No such room"); end
	if room.roomstatus ~= "active" then return failure("The room is closed"); end
	local current = (room.users or {})[username];
	local member = set_member(room, username,
		current and current.status == "blocked" and "blocked" or data.status or "active");
	if (tonumber(data.supportteam) or 0) ~= 0 then
		member.supportteam = tonumber(data.supportteam);
	end
	local ok, err = save_room(room);
	if not ok then return failure(err or "Could not save the room"); end
	return { success = true, responseData = array() };
end

function ffapi.commands.getroomdetails(data, from)
	local room = room_of(ffapi.jid_bare(data.roomid) or "");
	if not room then return failure("No such room"); end
	return {
		success = true;
		responseData = array({ {
			roomid = room.roomid, roomname = room.roomname or "", roomtype = room.roomtype or "banter",
			roomstatus = room.roomstatus or "active", supportteam = room.supportteam or 0,
			opponentteam = room.opponentteam or 0,
		} });
	};
end

-- The room's members (active or blocked), admin first.
function ffapi.commands.getbanterroomusers(data, from)
	local room = room_of(ffapi.jid_bare(data.roomid) or "");
	if not room then return failure("No such room"); end
	local list = array();
	for _, item in ipairs(ffapi.room_users(room)) do
		list:push(member_item(item));
	end
	table.sort(list, function (a, b) return a.isAdmin and not b.isAdmin; end);
	return { success = true, responseData = list };
end

-- The admin blocks or unblocks a member; the answer carries the member's new status.
local function set_blocked(data, from, blocked)
	local room = room_of(ffapi.jid_bare(data.roomid) or "");
	local username = username_of(data.username);
	if not room or not username or not (room.users or {})[username] then
		return failure("No such member");
	end
	if not is_admin(room, username_of(from)) then
		return failure("Only the room's admin can do this");
	end
	local member = room.users[username];
	if member.status ~= "active" and member.status ~= "blocked" then
		return failure("No such member");
	end
	member.status = blocked and "blocked" or "active";
	local ok, err = save_room(room);
	if not ok then return failure(err or "Could not save the room"); end
	local blocks = store("blocks");
	local list = {};
	for _, block in ipairs(blocks:get(username) or {}) do
		if block.roomid ~= room.roomid then table.insert(list, block); end
	end
	if blocked then
		table.insert(list, {
			type = room.roomtype, roomid = room.roomid, roomname = room.roomname or "",
			blockedusername = username, blockedtime = ffapi.now_ms(), unblockedtime = 0,
		});
	end
	blocks:set(username, #list > 0 and list or nil);
	return {
		success = true;
		responseData = array({ { username = username .. "@" .. ffapi.user_host, userstatus = member.status } });
	};
end

function ffapi.commands.blockuserinroom(data, from)
	return set_blocked(data, from, true);
end

function ffapi.commands.unblockuserinroom(data, from)
	return set_blocked(data, from, false);
end

-- The admin closes the room: no one can join it or be added any more.
function ffapi.commands.deletebanterroom(data, from)
	local room = room_of(ffapi.jid_bare(data.roomid) or "");
	if not room then return failure("No such room"); end
	if not is_admin(room, username_of(from)) then
		return failure("Only the room's admin can close it");
	end
	room.roomstatus = "closed";
	local ok, err = save_room(room);
	if not ok then return failure(err or "Could not close the room"); end
	return { success = true, responseData = array() };
end

-- A member leaves the room.
function ffapi.commands.deletebanterroomdetails(data, from)
	local room = room_of(ffapi.jid_bare(data.roomid) or "");
	local username = username_of(data.username) or username_of(from);
	if not room or not username or not (room.users or {})[username] then
		return failure("No such member");
	end
	room.users[username].status = "left";
	local ok, err = save_room(room);
	if not ok then return failure(err or "Could not leave the room"); end
	return { success = true, responseData = array() };
end

-- The MUC hosts ---------------------------------------------------------------------------
-- A member blocked in the room cannot post (receipts still pass); a post marks the room active.
-- A fan who enters a banter room is one of its members; a standing room opens on first entry.
-- The history that a joining member gets names each message's sender in its delay, as the app
-- reads it (the room JID and the sender's nick, which is the sender's full JID).

if module:get_option_string("component_module") == "muc" then
	module:hook("muc-occupant-groupchat", function (event)
		local body = event.stanza:get_child_text("body");
		local room = body and body:find("\"value\"", 1, true) and room_of(event.room.jid);
		if not room then return; end
		local node, host = ffapi.jid_split(event.from);
		local member = host == ffapi.user_host and (room.users or {})[node];
		if member and member.status == "blocked" then
			event.origin.send(ffapi.st.error_reply(event.stanza, "auth", "forbidden",
				"The room's admin has blocked you"));
			return true;
		end
		room.lastactivitytime = ffapi.now_ms();
		save_room(room);
	end, 60);

	-- A standing room of the store (seed/banterrooms.json) is made on the MUC host by the first
	-- fan who enters it. No one configures it, so it is not locked until then: the other fans
	-- may enter at once.
	module:hook("muc-room-pre-create", function (event)
		if room_of(event.room.jid) then
			event.room._data.locked = nil;
		end
	end, 5);

	-- A fan who enters an open banter room (invited, offered at signup, or back after leaving)
	-- is in it, as a fan of their primary team; a group's members are added by its admin.
	module:hook("muc-occupant-joined", function (event)
		local room = room_of(event.room.jid);
		local node, host = ffapi.jid_split(event.occupant.bare_jid);
		if not room or room.roomtype ~= "banter" or room.roomstatus ~= "active" or host ~= ffapi.user_host then
			return;
		end
		local member = (room.users or {})[node];
		if member and (member.status == "active" or member.status == "blocked") then return; end
		local profile = ffapi.profile_of(node) or {};
		set_member(room, node, "active").supportteam = tonumber(profile.primaryteam);
		save_room(room);
	end);

	module:hook("muc-broadcast-message", function (event)
		local history = event.room._history;
		local entry = history and history[#history];
		if entry and entry.stanza.attr.id == event.stanza.attr.id then
			local delay = entry.stanza:get_child("delay", "urn:xmpp:delay");
			if delay then
				delay.attr.from = event.stanza.attr.from;
			end
		end
	end, -1);
end
