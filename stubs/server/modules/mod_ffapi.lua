-- The app's backend, replaced: one module that does its work with real state.
--
-- Loaded on three kinds of host (see prosody.cfg.lua), each part starts on its own:
--  * the ffapi component (ffapi.chat.service.example): answers the data-form requests of
--    XmppManager.sendApiRequest (the `commands` table), serves the HTTP endpoints (ffapi.php: the
--    `ffapi_php` table) and the stored files, for every host name the app uses;
--  * the MUC hosts: adds the room form fields that the app sets and Prosody lacks;
--  * the user host (chat.service.example): puts status 201 after 110 in a room's self-presence
--    (Smack 4.0.7 keeps only the last status), and keeps each user's last offline time.
--
-- State lives in stores of the ffapi host (data/ffapi%2echat%2eservice%2eexample/):
--  profiles    username -> the profile saved by teamsave, plus `nickname` (the banter nickname)
--  fcm         username -> { token }
--  rooms       room jid -> { roomid, roomname, roomtype ("banter"|"group"|"fanupdate"), roomstatus,
--              supportteam, opponentteam, lastactivitytime, users = { [username] = { status
--              ("active"|"blocked"|"inactive"|"left"), isAdmin } } }
--  userrooms   username -> { [room jid] = true }
--  blocks      username -> array of { type ("chat"|"banter"|"group"), roomid, roomname,
--              blockedusername (local part), blockedtime, unblockedtime }
--  lastoffline username -> { time } (ms)
-- Seed data (teams, categories, news categories, the ffconfig settings) is read from seed/;
-- data/settings.json, when present, overrides keys of seed/config.json (a test sets maintenance
-- there). Files are served from data/files/ and seed/files/ under /api/.

local st = require "util.stanza";
local json = require "util.json";
local array = require "util.array";
local http_util = require "util.http";
local jid_split = require "util.jid".split;
local jid_bare = require "util.jid".bare;
local portmanager = require "core.portmanager";
local certmanager = require "core.certmanager";
local time_now = require "util.time".now;

local ffapi_host = module:get_option_string("ffapi_host", "ffapi.chat.service.example");
local user_host = module:get_option_string("ffapi_user_host", "chat.service.example");
local https_names = module:get_option_array("ffapi_https_names", {});
local seed_dir = module:get_option_path("ffapi_seed_dir", "seed", "config");
local files_dir = module:get_option_path("ffapi_files_dir", "files", "data");
local settings_file = module:get_option_path("ffapi_settings_file", "settings.json", "data");

local xmlns_ffapi = "jabber:iq:ffapi";
local xmlns_data = "jabber:x:data";
local xmlns_muc_user = "http://jabber.org/protocol/muc#user";

local function now_ms()
	return math.floor(time_now() * 1000);
end

-- Stores are opened on first use, when every host is up.
local stores = {};
local function store(name)
	local s = stores[name];
	if not s then
		s = module:context(ffapi_host):open_store(name);
		stores[name] = s;
	end
	return s;
end

local function read_file(path)
	local f = io.open(path, "rb");
	if not f then return nil; end
	local data = f:read("*a");
	f:close();
	return data;
end

local function read_json(path)
	local data = read_file(path);
	return data and json.decode(data);
end

local function seed(name)
	return read_json(seed_dir .. "/" .. name) or array();
end

-- seed/config.json, with data/settings.json on top.
local function settings()
	local config = read_json(seed_dir .. "/config.json") or {};
	local overrides = read_json(settings_file);
	if type(overrides) == "table" then
		for k, v in pairs(overrides) do
			config[k] = v;
		end
	end
	return config;
end

-- "user", "user@host" or "user@host/resource" -> "user"
local function username_of(value)
	if type(value) ~= "string" or value == "" then return nil; end
	if value:find("@", 1, true) then
		return (jid_split(value));
	end
	return value;
end

local function failure(message)
	return { success = false, error = message, responseData = array() };
end

local function vcard_of(username)
	local vcard = module:context(user_host):open_store("vcard"):get(username);
	return vcard and st.deserialize(vcard);
end

-- Profiles ---------------------------------------------------------------------------------

local profile_fields = {
	"jid", "name", "primaryteam", "followedteam1", "followedteam2", "followedteam3",
	"latitude", "longitude", "city", "state", "country", "mobile", "mobilewithcc",
	"countrycode", "birthday", "email", "shortcode",
};

local profile_defaults = {
	primaryteam = 0, followedteam1 = 0, followedteam2 = 0, followedteam3 = 0, birthday = 0,
	city = "", state = "", country = "", countrycode = 0, mobile = "", mobilewithcc = "",
	email = "", shortcode = "",
};

local function profile_of(username)
	return username and store("profiles"):get(username);
end

-- The banter nickname: the name's letters and a number, made once for a user.
local function banter_nickname(profile, username)
	local base = tostring(profile.name or username):gsub("[^%w]", "");
	if base == "" then base = "Fan"; end
	return base .. math.random(100, 999);
end

local function is_primary(profile)
	return (tonumber(profile and profile.primaryteam) or 0) ~= 0;
end

local function has_mobile(profile)
	return profile ~= nil and (profile.mobile or "") ~= "";
end

-- Rooms ------------------------------------------------------------------------------------

local function room_of(roomid)
	return store("rooms"):get(roomid);
end

local function rooms_of(username)
	local list = {};
	for roomid in pairs(store("userrooms"):get(username) or {}) do
		local room = room_of(roomid);
		if room then
			table.insert(list, room);
		end
	end
	table.sort(list, function (a, b) return (a.lastactivitytime or 0) > (b.lastactivitytime or 0); end);
	return list;
end

-- The active banter rooms of a team that the user is not in yet.
local function banterlist(username, team)
	local list = array();
	if (tonumber(team) or 0) == 0 then return list; end
	local rooms = store("rooms");
	for roomid in rooms:users() do
		local room = rooms:get(roomid);
		if room and room.roomtype == "banter" and room.roomstatus == "active"
			and (tonumber(room.supportteam) == tonumber(team) or tonumber(room.opponentteam) == tonumber(team))
			and not (room.users or {})[username] then
			list:push({ roomid = room.roomid, roomname = room.roomname,
				supportteam = room.supportteam, opponentteam = room.opponentteam });
		end
	end
	return list;
end

-- The members in the room (active or blocked); the team each supports there (savebanterroom),
-- else their primary team.
local function room_users(room)
	local list = array();
	for username, member in pairs(room.users or {}) do
		if member.status == "active" or member.status == "blocked" then
			local profile = profile_of(username) or {};
			local vcard = vcard_of(username);
			list:push({
				username = username .. "@" .. user_host,
				nickname = profile.nickname or "",
				supportteam = member.supportteam or profile.primaryteam or 0,
				status = vcard and vcard:get_child_text("status") or "",
				avatar = vcard and vcard:get_child_text("avatar") or "",
				email = profile.email or "",
				contactno = profile.mobilewithcc or "",
				userstatus = member.status,
				isAdmin = member.isAdmin and true or false,
			});
		end
	end
	return list;
end

-- The data-form commands of XmppManager.sendApiRequest ------------------------------------
-- Each takes the requestData object (a table, empty when none was sent) and the asking user's
-- bare JID, and returns the object that the app reads: { success, responseData, error }.

local commands = {};

-- Creates or updates the profile; returns the banter nickname and the banter rooms of the
-- primary team that the user is not in yet.
function commands.teamsave(data, from)
	local username = username_of(data.username) or username_of(data.jid);
	if not username then return failure("No username"); end
	local profiles = store("profiles");
	local profile = profiles:get(username) or {};
	for _, field in ipairs(profile_fields) do
		local value = data[field];
		if value ~= nil and value ~= json.null then
			profile[field] = value;
		end
	end
	if not profile.nickname then
		profile.nickname = banter_nickname(profile, username);
	end
	profile.updated = now_ms();
	local ok, err = profiles:set(username, profile);
	if not ok then return failure(err or "Could not save the profile"); end
	return {
		success = true;
		responseData = array({ {
			nickname = profile.nickname;
			banterlist = banterlist(username, profile.primaryteam);
		} });
	};
end

function commands.getmyteam(data, from)
	local username = username_of(data.jid) or username_of(data.username);
	if not username then return failure("No username"); end
	-- A user who has not saved a profile (teamsave) yet has none to give.
	local profile = profile_of(username);
	if not profile then return failure("No profile found"); end
	local item = {};
	for field, default in pairs(profile_defaults) do
		local value = profile[field];
		if value == nil then value = default; end
		item[field] = value;
	end
	item.name = profile.name or "";
	item.nickname = profile.nickname or "";
	return { success = true, responseData = array({ item }) };
end

-- The rooms the user is in, with their users; [0] carries the user's last offline time.
function commands.getuserrooms(data, from)
	local username = username_of(data.username);
	if not username then return failure("No username"); end
	local list = array();
	for _, room in ipairs(rooms_of(username)) do
		local member = (room.users or {})[username] or {};
		local count = 0;
		for _, other in pairs(room.users or {}) do
			if other.status == "active" or other.status == "blocked" then count = count + 1; end
		end
		list:push({
			roomid = room.roomid,
			roomname = room.roomname or "",
			roomstatus = room.roomstatus or "active",
			roomtype = room.roomtype or "banter",
			userStatus = member.status or "active",
			supportteam = room.supportteam or 0,
			opponentteam = room.opponentteam or 0,
			isAdmin = member.isAdmin and true or false,
			userCount = count,
			lastactivitytime = room.lastactivitytime or 0,
			banterUser = room_users(room),
		});
	end
	if #list == 0 then return failure("No rooms found"); end
	local offline = store("lastoffline"):get(username);
	list[1].offlineDate = offline and offline.time or 0;
	return { success = true, responseData = list };
end

-- The users and rooms the user has blocked.
function commands.blockusers(data, from)
	local username = username_of(data.jid) or username_of(data.username);
	if not username then return failure("No username"); end
	local list = array();
	for _, block in ipairs(store("blocks"):get(username) or {}) do
		local blocked = username_of(block.blockedusername) or "";
		local profile = profile_of(blocked) or {};
		list:push({
			type = block.type or "chat",
			roomid = block.roomid or "",
			roomname = block.roomname or "",
			blockedusername = blocked ~= "" and (blocked .. "@" .. user_host) or "",
			mobilewithcc = profile.mobilewithcc or "",
			blockedtime = block.blockedtime or 0,
			unblockedtime = block.unblockedtime or 0,
		});
	end
	return { success = true, responseData = list };
end

function commands.updateandroidfcm(data, from)
	local username = username_of(data.username) or username_of(from);
	local ok, err = store("fcm"):set(username, { token = data.androidfcm, time = now_ms() });
	if not ok then return failure(err or "Could not save the token"); end
	return { success = true, responseData = array() };
end

-- Finds the app's users among the phone numbers of the user's contacts.
function commands.synccontacts(data, from)
	local username = username_of(data.username) or username_of(from);
	local wanted = {};
	for _, contact in ipairs(type(data.Contact) == "table" and data.Contact or {}) do
		local mobile = tostring(contact.mobile or ""):gsub("[^%d+]", "");
		if mobile ~= "" then
			if mobile:sub(1, 1) ~= "+" then mobile = "+" .. mobile; end
			wanted[mobile] = true;
		end
	end
	local list = array();
	local profiles = store("profiles");
	for other in profiles:users() do
		local profile = profiles:get(other);
		local mobile = profile and tostring(profile.mobilewithcc or ""):gsub("[^%d+]", "") or "";
		if mobile ~= "" and mobile:sub(1, 1) ~= "+" then mobile = "+" .. mobile; end
		if other ~= username and mobile ~= "" and wanted[mobile] then
			local vcard = vcard_of(other);
			list:push({
				jid = other .. "@" .. user_host,
				name = profile.name or "",
				nickname = profile.name or "",
				mobile = profile.mobile or "",
				mobilewithcc = profile.mobilewithcc,
				status = vcard and vcard:get_child_text("status") or "",
				banternickname = profile.nickname or "",
				avatar = vcard and vcard:get_child_text("avatar") or "",
			});
		end
	end
	return { success = true, responseData = list };
end

-- The ffapi.php commands (POST, form fields) ----------------------------------------------
-- Each takes the decoded form and returns the object that the app reads.

local ffapi_php = {};

-- Maintenance, forced update, the user's onboarding state, news categories, and the teams and
-- team categories when the app's team version is older.
function ffapi_php.ffconfig(form)
	local config = settings();
	local profile = profile_of(username_of(form.username));
	local teamversion = tonumber(config.teamversion) or 0;
	local response = {
		success = true;
		main = config.main and true or false;
		mainmsg = config.mainmsg or "";
		manupdate = config.manupdate and true or false;
		manver = tonumber(config.manver) or 0;
		manmsg = config.manmsg or "";
		ismobile = has_mobile(profile);
		isprimaryteam = is_primary(profile);
		newscategories = seed("newscategories.json");
		teamversion = teamversion;
		responseData = {};
	};
	if (tonumber(form.teamver) or 0) < teamversion then
		response.responseData = {
			teams = seed("teams.json");
			teamcategories = seed("teamcategories.json");
		};
	end
	return response;
end

-- The component: data-form requests ------------------------------------------------------

local function request_form()
	return st.stanza("x", { xmlns = xmlns_data, type = "form" })
		:text_tag("title", "Football Fan API")
		:tag("field", { var = "ffapi", type = "text-single", label = "Request" }):up();
end

local function result_form(response)
	return st.stanza("x", { xmlns = xmlns_data, type = "result" })
		:tag("reported"):tag("field", { var = "response", type = "text-single" }):up():up()
		:tag("item")
			:tag("field", { var = "response" })
				:text_tag("value", json.encode(response));
end

local function handle_request(action, from)
	local request = action and json.decode(action);
	if type(request) ~= "table" or type(request.cmd) ~= "string" then
		return failure("Bad request");
	end
	local command = commands[request.cmd];
	if not command then
		return failure("Unknown command: " .. request.cmd);
	end
	local data = request.requestData;
	if type(data) ~= "table" then data = {}; end
	local ok, response = pcall(command, data, from);
	if not ok then
		module:log("error", "Command %s failed: %s", request.cmd, response);
		return failure("Server error");
	end
	module:log("debug", "%s %s -> %s", from, request.cmd, response.success and "success" or "failure");
	return response;
end

local function handle_iq(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza:get_child("query", xmlns_ffapi);
	if not query then return; end
	if stanza.attr.type == "get" then
		origin.send(st.reply(stanza):tag("query", { xmlns = xmlns_ffapi }):add_child(request_form()));
		return true;
	elseif stanza.attr.type == "set" then
		local form = query:get_child("x", xmlns_data);
		local action;
		for field in (form and form:childtags("field") or function () end) do
			if field.attr.var == "ffapi" then
				action = field:get_child_text("value");
			end
		end
		local response = handle_request(action, jid_bare(stanza.attr.from));
		origin.send(st.reply(stanza):tag("query", { xmlns = xmlns_ffapi }):add_child(result_form(response)));
		return true;
	end
end

-- The component: HTTP ----------------------------------------------------------------------

local content_types = {
	png = "image/png", jpg = "image/jpeg", jpeg = "image/jpeg", gif = "image/gif",
	mp4 = "video/mp4", ["3gp"] = "video/3gpp", mp3 = "audio/mpeg", m4a = "audio/mp4",
	aac = "audio/aac", amr = "audio/amr", pdf = "application/pdf", txt = "text/plain",
	json = "application/json", html = "text/html",
};

local function json_response(response)
	return {
		status_code = 200;
		headers = { content_type = "application/json" };
		body = json.encode(response);
	};
end

local function handle_ffapi_php(event)
	local body = event.request.body or "";
	local form = body ~= "" and http_util.formdecode(body) or {};
	if type(form) ~= "table" then form = {}; end
	local command = ffapi_php[form.cmd or ""];
	if not command then
		return json_response(failure("Unknown command: " .. tostring(form.cmd)));
	end
	local ok, response = pcall(command, form);
	if not ok then
		module:log("error", "ffapi.php %s failed: %s", form.cmd, response);
		return json_response(failure("Server error"));
	end
	return json_response(response);
end

-- GET /api/<path>: a stored file (data/files/) or a seed file (seed/files/), with its length.
local function handle_file(event, path)
	if not path or path == "" or path:find("..", 1, true) then return 404; end
	local data = read_file(files_dir .. "/" .. path) or read_file(seed_dir .. "/files/" .. path);
	if not data then return 404; end
	local ext = path:match("%.([%w]+)$");
	return {
		status_code = 200;
		headers = { content_type = content_types[ext and ext:lower() or ""] or "application/octet-stream" };
		body = data;
	};
end

-- https for the api names: each name gets the certificate's TLS context (the listener refuses
-- names it has no context for).
local function add_https_names()
	for _, _, _, _, service in portmanager.get_active_services():iter("https", nil, nil, nil) do
		if service.server.hosts and service.tls_cfg then
			for _, name in ipairs(https_names) do
				if not service.server.hosts[name] then
					local ctx, err = certmanager.create_context(name, "server", service.tls_cfg);
					if ctx then
						service.server.hosts[name] = ctx;
					else
						module:log("error", "No TLS context for %s: %s", name, err);
					end
				end
			end
		end
	end
end

-- The MUC hosts: the room form fields that the app sets ----------------------------------

local function room_owners(room)
	local owners = {};
	for jid, affiliation in room:each_affiliation("owner") do
		if affiliation == "owner" then
			table.insert(owners, jid);
		end
	end
	return owners;
end

local function add_room_fields(event)
	local room, form = event.room, event.form;
	table.insert(form, {
		name = "muc#roomconfig_roomowners";
		type = "jid-multi";
		label = "Room owners";
		value = room_owners(room);
	});
	table.insert(form, {
		name = "x-muc#roomconfig_registration";
		type = "boolean";
		label = "Allow users to register with the room";
		value = room._data.ffapi_registration or false;
	});
	table.insert(form, {
		name = "muc#roomconfig_enablelogging";
		type = "boolean";
		label = "Log room conversations";
		value = room._data.ffapi_logging or false;
	});
end

-- The user host: status 201 after 110 in the self-presence of a room's creator ------------

local function order_created_status(event)
	local x = event.stanza:get_child("x", xmlns_muc_user);
	if not x then return; end
	local created;
	x:maptags(function (tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = tag;
			return nil;
		end
		return tag;
	end);
	if created then
		x:add_direct_child(created);
	end
end

local function record_offline(event)
	local session = event.session;
	if session.username then
		store("lastoffline"):set(session.username, { time = now_ms() });
	end
end

-- The parts of a multipart/form-data body (the uploads): name -> { value, filename }. Header
-- lines that the app writes before the first part are skipped.
local function multipart_parts(body, content_type)
	local boundary = content_type:match("boundary=\"?([^\";]+)\"?");
	if not boundary then return nil; end
	local parts = {};
	local delimiter = "--" .. boundary;
	local pos = body:find(delimiter, 1, true);
	while pos do
		local head_start = pos + #delimiter;
		if body:sub(head_start, head_start + 1) == "--" then break; end
		local head_end = body:find("\r\n\r\n", head_start, true);
		if not head_end then break; end
		local next_pos = body:find("\r\n" .. delimiter, head_end + 4, true);
		if not next_pos then break; end
		local head = body:sub(head_start, head_end - 1);
		local name = head:match("name=\"([^\"]*)\"");
		if name then
			parts[name] = { value = body:sub(head_end + 4, next_pos - 1), filename = head:match("filename=\"([^\"]*)\"") };
		end
		pos = next_pos + 2;
	end
	return parts;
end

-- Writes an uploaded file under the served files (data/files/).
local function store_file(name, data)
	require "lfs".mkdir(files_dir);
	local f, err = io.open(files_dir .. "/" .. name, "wb");
	if not f then return nil, err; end
	f:write(data);
	f:close();
	return true;
end

-- The areas: each area of the backend (onboarding, chats, rooms, fan updates, news, ...) keeps
-- its commands in a file of its own beside this one, ffapi_<area>.lua, a chunk that is handed the
-- table below and adds to its commands, ffapi_php and routes (extra HTTP routes of the ffapi host).

local routes = {
	["POST /ffapi/ffapi.php"] = handle_ffapi_php;
	["GET /api/*"] = handle_file;
};
local ffapi = {
	module = module, commands = commands, ffapi_php = ffapi_php, routes = routes,
	st = st, json = json, http_util = http_util, jid_split = jid_split, jid_bare = jid_bare,
	user_host = user_host, ffapi_host = ffapi_host, seed_dir = seed_dir, files_dir = files_dir,
	now_ms = now_ms, store = store, read_file = read_file, read_json = read_json, seed = seed,
	settings = settings, username_of = username_of, failure = failure, vcard_of = vcard_of,
	profile_of = profile_of, room_of = room_of, rooms_of = rooms_of, room_users = room_users,
	json_response = json_response, multipart_parts = multipart_parts, store_file = store_file,
};
local module_dir = module.path:match("^(.*)/[^/]*$");
for file in require "lfs".dir(module_dir) do
	if file:match("^ffapi_[%w_]+%.lua$") then
		assert(loadfile(module_dir .. "/" .. file))(ffapi);
	end
end

-- Start the part that belongs to this host ------------------------------------------------

local component_module = module:get_option_string("component_module");

if module.host == ffapi_host then
	module:hook("iq/host", handle_iq);
	module:depends("http");
	module:context("*"):provides("http", {
		name = "ffapi";
		default_path = "/";
		route = routes;
	});
	add_https_names();
	module:hook_global("server-started", add_https_names);
elseif component_module == "muc" then
	module:hook("muc-config-form", add_room_fields, 100-20);
	module:hook("muc-config-submitted/muc#roomconfig_roomowners", function (event)
		for _, jid in ipairs(event.value or {}) do
			local bare = jid_bare(jid);
			if bare and event.room:get_affiliation(bare) ~= "owner" then
				event.room:set_affiliation(true, bare, "owner");
			end
		end
	end);
	module:hook("muc-config-submitted/x-muc#roomconfig_registration", function (event)
		event.room._data.ffapi_registration = event.value or nil;
	end);
	module:hook("muc-config-submitted/muc#roomconfig_enablelogging", function (event)
		event.room._data.ffapi_logging = event.value or nil;
	end);
elseif module:get_host_type() == "local" then
	module:hook("presence/full", order_created_status, 100);
	module:hook("resource-unbind", record_offline);
end
