-- Onboarding: whether a number has an account, the OTP gateways, the OTP by SMS (sendotp and
-- verifyotp on api.php), the device SMS gateway that pushes the verification message, the
-- standing banter rooms that a registration is invited to, and the avatar upload (handler.php).
--
-- An OTP that would go out by SMS is written to data/outbox/<mobile>.json ({ mobile, otp,
-- gatewayid, time, text }), where a test reads it; the codes wait in the otp store
-- (mobile -> { otp, time }) until verifyotp takes them.
-- The SMS gateway hands a received SMS to POST /sms/receive (form fields from, text): when `from`
-- is a user, the user gets the chat message {"type":"verification"} from the ffapi host.

local ffapi = ...;
local lfs = require "lfs";
local usermanager = require "core.usermanager";
local uuid = require "util.uuid".generate;

local module, st, json = ffapi.module, ffapi.st, ffapi.json;
local store, failure, json_response = ffapi.store, ffapi.failure, ffapi.json_response;

local outbox_dir = module:get_option_path("ffapi_outbox_dir", "outbox", "data");

-- A code lives ten minutes.
local otp_lifetime = 10 * 60 * 1000;

local function write_file(path, data)
	local f, err = io.open(path, "wb");
	if not f then return nil, err; end
	f:write(data);
	f:close();
	return true;
end

-- true when the number (with or without its "+") is an account's username.
local function user_exists(mobile)
	mobile = tostring(mobile or ""):gsub("^%+", "");
	return mobile ~= "" and usermanager.user_exists("+" .. mobile, ffapi.user_host);
end

-- "success" is true when an account with this username exists (MobileActivity).
function ffapi.ffapi_php.checkusername(form)
	return { success = user_exists(form.username) and true or false };
end

-- The ways the number can be verified: 1 the device SMSes the gateway, 2 the server sends a code.
function ffapi.commands.getotpgateways(data, from)
	return { success = true, responseData = ffapi.seed("otpgateways.json") };
end

-- The standing banter rooms of the teams (seed/banterrooms.json) go into the rooms store once,
-- before the first teamsave, whose banterlist then offers them to the teams' fans.
local teamsave = ffapi.commands.teamsave;
function ffapi.commands.teamsave(data, from)
	local seeded = store("seeded");
	if not seeded:get("banterrooms") then
		local rooms = store("rooms");
		for _, room in ipairs(ffapi.seed("banterrooms.json")) do
			if not rooms:get(room.roomid) then
				rooms:set(room.roomid, {
					roomid = room.roomid, roomname = room.roomname, roomtype = "banter",
					roomstatus = "active", supportteam = room.supportteam,
					opponentteam = room.opponentteam, lastactivitytime = ffapi.now_ms(), users = {},
				});
			end
		end
		seeded:set("banterrooms", { time = ffapi.now_ms() });
	end
	return teamsave(data, from);
end

-- api.php (form fields): the OTP by SMS --------------------------------------------------

local api_php = {};

-- Makes a random code for the number and sends it out (writes it to the outbox).
function api_php.sendotp(form)
	local mobile = tostring(form.mobile or "");
	if not mobile:match("^%d+$") then
		return failure("Please enter a valid mobile number.");
	end
	local otp = math.random(100000, 999999);
	local time = ffapi.now_ms();
	local ok, err = store("otp"):set(mobile, { otp = otp, time = time });
	if not ok then return failure(err or "Could not keep the code"); end
	lfs.mkdir(outbox_dir);
	ok, err = write_file(outbox_dir .. "/" .. mobile .. ".json", json.encode({
		mobile = mobile, otp = otp, gatewayid = tonumber(form.gatewayid) or 0, time = time,
		text = "Your Football Fan verification code is " .. otp .. ".",
	}));
	if not ok then
		module:log("error", "Could not send the code to %s: %s", mobile, err);
		return { success = true, result = json.encode({ error = "The code could not be sent" }) };
	end
	return { success = true, result = json.encode({ status = "sent", mobile = mobile }) };
end

-- Checks the code sent last to the number; a right code is used up.
function api_php.verifyotp(form)
	local mobile = tostring(form.mobile or "");
	local otps = store("otp");
	local sent = otps:get(mobile);
	if not sent or ffapi.now_ms() - (sent.time or 0) > otp_lifetime then
		return failure("No code was sent to this number, or it has expired. Please try again.");
	end
	if tostring(sent.otp) ~= tostring(form.otp or ""):match("^%s*(.-)%s*$") then
		return failure("The code you entered is not correct.");
	end
	otps:set(mobile, nil);
	return { success = true };
end

-- Form posts go to api_php; anything else (multipart uploads) to the area that had the route
-- before (an area loaded later that takes this route must hand form posts on to this one).
local previous_api_php = ffapi.routes["POST /api/api.php"];
ffapi.routes["POST /api/api.php"] = function (event, path)
	local content_type = event.request.headers.content_type or "";
	if content_type:find("application/x-www-form-urlencoded", 1, true) then
		local form = ffapi.http_util.formdecode(event.request.body or "") or {};
		local command = api_php[form.cmd or ""];
		if command then
			return json_response(command(form));
		end
	end
	if previous_api_php then
		return previous_api_php(event, path);
	end
	return json_response(failure("Unknown command"));
end;

-- The SMS gateway: an SMS received from a user's number verifies it --------------------------

ffapi.routes["POST /sms/receive"] = function (event)
	local form = ffapi.http_util.formdecode(event.request.body or "") or {};
	local mobile = tostring(form.from or ""):gsub("^%+", "");
	if not user_exists(mobile) then
		return json_response(failure("Unknown number"));
	end
	local username = "+" .. mobile;
	local body = json.encode({ type = "verification", time = ffapi.now_ms() });
	-- To each session, which may not have sent a presence yet; the bare JID (offline) otherwise.
	local user_sessions = prosody.hosts[ffapi.user_host].sessions[username];
	local targets = {};
	for resource in pairs(user_sessions and user_sessions.sessions or {}) do
		table.insert(targets, username .. "@" .. ffapi.user_host .. "/" .. resource);
	end
	if #targets == 0 then
		targets[1] = username .. "@" .. ffapi.user_host;
	end
	for _, to in ipairs(targets) do
		module:send(st.message({ to = to, from = ffapi.ffapi_host, type = "chat", id = uuid() })
			:text_tag("body", body));
	end
	return json_response({ success = true });
end;

-- handler.php: the avatar upload (multipart) ----------------------------------------------

ffapi.routes["POST /handler.php"] = function (event)
	local parts = ffapi.multipart_parts(event.request.body or "", event.request.headers.content_type or "");
	if not parts or not parts.cmd or parts.cmd.value ~= "avatar" or not parts.uploaded then
		return json_response(failure("Bad upload"));
	end
	local owner = ffapi.username_of(parts.jid and parts.jid.value) or "user";
	local ext = (parts.uploaded.filename or ""):match("%.(%w+)$") or "jpg";
	local name = "avatar-" .. owner:gsub("[^%w]", "") .. "-" .. uuid():sub(1, 8) .. "." .. ext:lower();
	local ok, err = ffapi.store_file(name, parts.uploaded.value);
	if not ok then
		module:log("error", "Could not store %s: %s", name, err);
		return json_response(failure("Could not store the file"));
	end
	local link = "http://api.example/api/" .. name;
	return json_response({ success = true, link = link, thumblink = link });
end;
