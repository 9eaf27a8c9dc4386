-- Account: forgot password and forgot username by e-mail (ffapi.php), and the cleanup when a
-- user removes the account.
--
-- A user's e-mail is the one given at in-band registration (account_details of the user host)
-- or the one of the profile (teamsave). What would go out by e-mail is written to
-- data/outbox/<email>.json ({ email, username, otp?, time, text }), where a test reads it.
-- forgotpassword keeps its code in the resets store (email -> { username, otp, time }); the
-- app checks the code itself, then verifyotp sets a temporary password on the account and hands
-- it back with the username, and the app logs in with it and asks for a new one.

local ffapi = ...;
local lfs = require "lfs";
local usermanager = require "core.usermanager";
local uuid = require "util.uuid".generate;

local module, json = ffapi.module, ffapi.json;
local store, failure = ffapi.store, ffapi.failure;

local outbox_dir = module:get_option_path("ffapi_outbox_dir", "outbox", "data");

-- A reset waits ten minutes for its verifyotp.
local reset_lifetime = 10 * 60 * 1000;

local function email_of(form)
	local email = tostring(form.email or ""):lower():match("^%s*(.-)%s*$");
	if not email:match("^[^@%s/]+@[^@%s/]+$") then return nil; end
	return email;
end

-- The username of the account registered with the e-mail, if it still exists.
local function username_by_email(email)
	local details = module:context(ffapi.user_host):open_store("account_details");
	for username in details:users() do
		local data = details:get(username);
		if data and tostring(data.email or ""):lower() == email
			and usermanager.user_exists(username, ffapi.user_host) then
			return username;
		end
	end
	local profiles = store("profiles");
	for username in profiles:users() do
		local profile = profiles:get(username);
		if profile and tostring(profile.email or ""):lower() == email
			and usermanager.user_exists(username, ffapi.user_host) then
			return username;
		end
	end
end

-- "Sends" the e-mail: writes it to the outbox.
local function send_mail(email, mail)
	mail.email, mail.time = email, ffapi.now_ms();
	lfs.mkdir(outbox_dir);
	local f, err = io.open(outbox_dir .. "/" .. email .. ".json", "wb");
	if not f then
		module:log("error", "Could not send the e-mail to %s: %s", email, err);
		return nil;
	end
	f:write(json.encode(mail));
	f:close();
	return true;
end

-- Sends a code to the account's e-mail; the app shows msg and checks the code (otp) itself.
function ffapi.ffapi_php.forgotpassword(form)
	local email = email_of(form);
	local username = email and username_by_email(email);
	if not username then
		return failure("No account is registered with this e-mail address.");
	end
	local otp = math.random(100000, 999999);
	local ok, err = store("resets"):set(email, { username = username, otp = otp, time = ffapi.now_ms() });
	if not ok then return failure(err or "Could not keep the code"); end
	if not send_mail(email, { username = username, otp = otp,
		text = "Your Football Fan verification code is " .. otp .. "." }) then
		return failure("The e-mail could not be sent. Please try again later.");
	end
	return { success = true, otp = otp, msg = "A verification code has been sent to " .. email .. "." };
end

-- After the code: the account gets a temporary password, handed back to log in with once.
function ffapi.ffapi_php.verifyotp(form)
	local email = email_of(form);
	local resets = store("resets");
	local reset = email and resets:get(email);
	if not reset or ffapi.now_ms() - (reset.time or 0) > reset_lifetime then
		return failure("No password reset was asked for this e-mail address, or it has expired.");
	end
	resets:set(email, nil);
	local password = uuid():gsub("-", ""):sub(1, 16);
	local ok, err = usermanager.set_password(reset.username, password, ffapi.user_host);
	if not ok then
		module:log("error", "Could not reset the password of %s: %s", reset.username, err);
		return failure("The password could not be reset. Please try again later.");
	end
	return { success = true, username = reset.username, password = password };
end

-- Sends the username to the account's e-mail.
function ffapi.ffapi_php.forgotusername(form)
	local email = email_of(form);
	local username = email and username_by_email(email);
	if not username then
		return failure("No account is registered with this e-mail address.");
	end
	if not send_mail(email, { username = username,
		text = "Your Football Fan username is " .. username .. "." }) then
		return failure("The e-mail could not be sent. Please try again later.");
	end
	return { success = true, msg = "Your username has been sent to " .. email .. "." };
end

-- A removed account takes its profile, FCM token and rooms membership with it.
if module.host == ffapi.user_host then
	module:hook_global("user-deleted", function (event)
		if event.host ~= ffapi.user_host then return; end
		local username = event.username;
		store("profiles"):set(username, nil);
		store("fcm"):set(username, nil);
		local rooms = store("rooms");
		for roomid in pairs(store("userrooms"):get(username) or {}) do
			local room = rooms:get(roomid);
			if room and room.users and room.users[username] then
				room.users[username] = nil;
				rooms:set(roomid, room);
			end
		end
		store("userrooms"):set(username, nil);
	end);
end
