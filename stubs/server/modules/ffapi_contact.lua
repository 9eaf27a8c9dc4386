-- Contacts: a user's details as another user sees them, and one-to-one blocks.
--
-- A one-to-one block is an entry of the blocks store (see mod_ffapi.lua) of type "chat", whose
-- roomid is the blocked user's bare JID, as the app keeps it. Unblocking removes the entry, so
-- blockusers lists only the blocks in force.

local ffapi = ...;
local array = require "util.array";
local load_roster = require "core.rostermanager".load_roster;

local store, username_of, failure = ffapi.store, ffapi.username_of, ffapi.failure;

-- The privacy level that the app assumes while the user has chosen none.
local default_privacy = "my contacts";

local function chat_block_index(list, blocked)
	for i, block in ipairs(list) do
		if (block.type or "chat") == "chat" and username_of(block.blockedusername) == blocked then
			return i;
		end
	end
end

local function has_blocked(username, blocked)
	return chat_block_index(store("blocks"):get(username) or {}, blocked) ~= nil;
end

-- The peer's profile, status and avatar, with the privacy levels of its mobile number and
-- e-mail (the app shows them as those allow; the status and avatar are left out here as theirs
-- do not allow), and whether a block stands between the two.
function ffapi.commands.userdetail(data, from)
	local username = username_of(data.username) or username_of(from);
	local other = username_of(data.blockedusername);
	if not other then return failure("No username"); end
	local profile = ffapi.profile_of(other) or {};
	local vcard = ffapi.vcard_of(other);
	local function field(name, default)
		local value = vcard and vcard:get_child_text(name);
		if value == nil or value == "" then return default; end
		return value;
	end
	-- The status and the photo go out only as their privacy levels allow: "my contacts" are
	-- those the peer shares its presence with.
	local function shown(level)
		level = field(level, "Everyone");
		local item = load_roster(other, ffapi.user_host)[username .. "@" .. ffapi.user_host];
		return level == "Everyone" or (level == "my contacts" and item ~= nil
			and (item.subscription == "both" or item.subscription == "from"));
	end
	return {
		success = true;
		responseData = array({ {
			profilemobile = field("profilemobile", default_privacy);
			profileemail = field("profileemail", default_privacy);
			blockedstatus = has_blocked(username, other) or has_blocked(other, username);
			mobile = profile.mobile or "";
			email = profile.email or "";
			status = shown("profilestatus") and field("status", "") or "";
			primaryteam = profile.primaryteam or 0;
			avatar = shown("profilephoto") and field("avatar", "") or "";
			shortcode = profile.shortcode or "";
		} });
	};
end

function ffapi.commands.userblock(data, from)
	local username = username_of(data.username) or username_of(from);
	local blocked = username_of(data.blockedusername);
	if not username or not blocked then return failure("No username"); end
	local blocks = store("blocks");
	local list = blocks:get(username) or {};
	local block = {
		type = "chat";
		roomid = blocked .. "@" .. ffapi.user_host;
		roomname = "";
		blockedusername = blocked;
		blockedtime = tonumber(data.blockedtime) or ffapi.now_ms();
		unblockedtime = 0;
	};
	local i = chat_block_index(list, blocked);
	if i then
		list[i] = block;
	else
		table.insert(list, block);
	end
	local ok, err = blocks:set(username, list);
	if not ok then return failure(err or "Could not save the block"); end
	return { success = true, responseData = array() };
end

function ffapi.commands.userunblock(data, from)
	local username = username_of(data.username) or username_of(from);
	local blocked = username_of(data.blockedusername);
	if not username or not blocked then return failure("No username"); end
	local blocks = store("blocks");
	local list = blocks:get(username) or {};
	local i = chat_block_index(list, blocked);
	if i then
		table.remove(list, i);
		local ok, err = blocks:set(username, #list > 0 and list or nil);
		if not ok then return failure(err or "Could not remove the block"); end
	end
	return { success = true, responseData = array() };
end
