-- Fan updates: posts about a team (text, photo or video), their likes and comments, and the
-- upload of their media (multipart POST to api.php).
--
-- State lives in stores of the ffapi host:
--  fanupdates  id (as a string) -> { id, username, banternickname, relatedteam, time,
--              message = { title, type, value, thumblink, caption, subtype, time, ... } (as the
--              app sent it), likes = array of { username, time },
--              comments = array of { id, username, comment (Base64), time } }
--  counters    "fanupdates" / "fanupdatecomments" -> { last } (the last id given out)
-- Usernames are kept without a domain, as the app sends and compares them.
-- The feed is paged by page number (lastindex 0, 1, 2 ...); the likes and comments lists are
-- read as growing lists (page n holds the first n+1 pages), as their screens append what is past
-- the rows they hold.

local ffapi = ...;
local array = require "util.array";
local multipart_parts = ffapi.multipart_parts;

local json, store, failure = ffapi.json, ffapi.store, ffapi.failure;
local username_of, profile_of = ffapi.username_of, ffapi.profile_of;

local feed_page_size = 10;
local list_page_size = 20;

local function next_id(name)
	local counters = store("counters");
	local counter = counters:get(name) or { last = 0 };
	counter.last = counter.last + 1;
	local ok, err = counters:set(name, counter);
	if not ok then return nil, err; end
	return counter.last;
end

local function update_of(id)
	id = tonumber(id);
	return id and store("fanupdates"):get(tostring(id));
end

local function save_update(update)
	return store("fanupdates"):set(tostring(update.id), update);
end

local function avatar_of(username)
	local vcard = ffapi.vcard_of(username);
	return vcard and vcard:get_child_text("avatar") or "";
end

-- The message object of a request (sent as an object, or as its JSON text), with its plain
-- values only.
local function message_of(value)
	if type(value) == "string" then
		value = json.decode(value);
	end
	if type(value) ~= "table" then return nil; end
	local message = {};
	for k, v in pairs(value) do
		local t = type(v);
		if type(k) == "string" and (t == "string" or t == "number" or t == "boolean") then
			message[k] = v;
		end
	end
	return message;
end

local function liked_by(update, username)
	for i, like in ipairs(update.likes or {}) do
		if like.username == username then
			return i;
		end
	end
end

-- A post as the feed and the detail screen read it, for the asking user.
local function item_of(update, username)
	local profile = profile_of(update.username) or {};
	return {
		id = update.id;
		username = update.username;
		nickname = profile.nickname or update.banternickname or "";
		avatar = avatar_of(update.username);
		relatedteam = update.relatedteam;
		likecount = #(update.likes or {});
		commentcount = #(update.comments or {});
		liked = liked_by(update, username) ~= nil;
		message = update.message;
	};
end

-- The teams of the feed: the user's primary and followed teams, narrowed by the team filter
-- ("all" keeps them all, a list "1,2,3" keeps those in it, "0" none).
local function teams_of(teams, username)
	teams = tostring(teams or "0");
	local chosen;
	if teams ~= "all" then
		chosen = {};
		for team in teams:gmatch("%d+") do
			chosen[tonumber(team)] = true;
		end
	end
	local set = {};
	local profile = profile_of(username) or {};
	for _, field in ipairs({ "primaryteam", "followedteam1", "followedteam2", "followedteam3" }) do
		local team = tonumber(profile[field]) or 0;
		if team ~= 0 and (not chosen or chosen[team]) then set[team] = true; end
	end
	return set;
end

-- Posts of the followed teams that the filter keeps, newest first, one page at a time.
function ffapi.commands.getfanupdates(data, from)
	local username = username_of(data.username) or username_of(from);
	local teams = teams_of(data.teams, username);
	local updates = store("fanupdates");
	local list = {};
	for key in updates:users() do
		local update = updates:get(key);
		if update and teams[tonumber(update.relatedteam) or 0] then
			table.insert(list, update);
		end
	end
	table.sort(list, function (a, b)
		if a.time ~= b.time then return a.time > b.time; end
		return a.id > b.id;
	end);
	local first = (tonumber(data.lastindex) or 0) * feed_page_size + 1;
	local page = array();
	for i = first, math.min(#list, first + feed_page_size - 1) do
		page:push(item_of(list[i], username));
	end
	if #page == 0 then return failure("No fan updates found"); end
	return { success = true, responseData = page };
end

function ffapi.commands.getfanupdatebyid(data, from)
	local update = update_of(data.id);
	if not update then return failure("Fan update not found"); end
	return { success = true, responseData = array({ item_of(update, username_of(data.username) or username_of(from)) }) };
end

function ffapi.commands.savefanupdates(data, from)
	local username = username_of(data.username) or username_of(from);
	local message = message_of(data.message);
	if not username or not message then return failure("No fan update"); end
	local id, err = next_id("fanupdates");
	if not id then return failure(err or "Could not save the fan update"); end
	local update = {
		id = id;
		username = username;
		banternickname = data.banternickname;
		relatedteam = tonumber(data.relatedteam) or tonumber(message.relatedteam) or 0;
		time = tonumber(data.time) or ffapi.now_ms();
		message = message;
		likes = {};
		comments = {};
	};
	local ok, save_err = save_update(update);
	if not ok then return failure(save_err or "Could not save the fan update"); end
	return { success = true, responseData = array({ { id = id } }) };
end

-- The author's new text, media and team; the post keeps its place, likes and comments.
function ffapi.commands.editfanupdate(data, from)
	local username = username_of(data.username) or username_of(from);
	local update = update_of(data.fanupdateid);
	local message = message_of(data.message);
	if not update or not message then return failure("Fan update not found"); end
	if update.username ~= username then return failure("Not your fan update"); end
	update.message = message;
	update.relatedteam = tonumber(data.relatedteam) or tonumber(message.relatedteam) or update.relatedteam;
	local ok, err = save_update(update);
	if not ok then return failure(err or "Could not save the fan update"); end
	return { success = true, responseData = array({ { id = update.id } }) };
end

function ffapi.commands.deletefanupdate(data, from)
	local username = username_of(data.username) or username_of(from);
	local update = update_of(data.fanupdateid);
	if not update then return failure("Fan update not found"); end
	if update.username ~= username then return failure("Not your fan update"); end
	local ok, err = store("fanupdates"):set(tostring(update.id), nil);
	if not ok then return failure(err or "Could not delete the fan update"); end
	return { success = true, responseData = array() };
end

-- Likes the post, or takes the user's like back.
function ffapi.commands.savelike(data, from)
	local username = username_of(data.username) or username_of(from);
	local update = update_of(data.fanupdateid);
	if not username or not update then return failure("Fan update not found"); end
	update.likes = update.likes or {};
	local i = liked_by(update, username);
	if i then
		table.remove(update.likes, i);
	else
		table.insert(update.likes, { username = username, time = tonumber(data.time) or ffapi.now_ms() });
	end
	local ok, err = save_update(update);
	if not ok then return failure(err or "Could not save the like"); end
	return { success = true, responseData = array({ { likecount = #update.likes, liked = not i } }) };
end

-- The first pages of a newest-first list, up to page lastindex.
local function pages_of(list, lastindex, item)
	local result = array();
	local last = math.min(#list, ((tonumber(lastindex) or 0) + 1) * list_page_size);
	for i = #list, #list - last + 1, -1 do
		result:push(item(list[i]));
	end
	return result;
end

function ffapi.commands.getupdatelikes(data, from)
	local update = update_of(data.fanupdateid);
	if not update then return failure("Fan update not found"); end
	local likes = pages_of(update.likes or {}, data.lastindex, function (like)
		return { username = like.username, avatar = avatar_of(like.username), time = like.time };
	end);
	if #likes == 0 then return failure("No likes found"); end
	return { success = true, responseData = likes };
end

-- The comment commands name themselves in the reply: one screen handles both replies.
local function comment_failure(cmd, message)
	local response = failure(message);
	response.cmd = cmd;
	return response;
end

function ffapi.commands.getupdatecomments(data, from)
	local update = update_of(data.fanupdateid);
	if not update then return comment_failure("getupdatecomments", "Fan update not found"); end
	local comments = pages_of(update.comments or {}, data.lastindex, function (comment)
		return {
			id = comment.id, fanupdateid = update.id, username = comment.username,
			comment = comment.comment, time = comment.time, avatar = avatar_of(comment.username),
		};
	end);
	if #comments == 0 then return comment_failure("getupdatecomments", "No comments found"); end
	return { success = true, cmd = "getupdatecomments", responseData = comments };
end

function ffapi.commands.savecomment(data, from)
	local username = username_of(data.username) or username_of(from);
	local update = update_of(data.fanupdateid);
	if not username or not update then return comment_failure("savecomment", "Fan update not found"); end
	local text = tostring(data.comment or "");
	if text == "" then return comment_failure("savecomment", "Empty comment"); end
	local id, err = next_id("fanupdatecomments");
	if not id then return comment_failure("savecomment", err or "Could not save the comment"); end
	update.comments = update.comments or {};
	table.insert(update.comments, { id = id, username = username, comment = text,
		time = tonumber(data.time) or ffapi.now_ms() });
	local ok, save_err = save_update(update);
	if not ok then return comment_failure("savecomment", save_err or "Could not save the comment"); end
	return { success = true, cmd = "savecomment", responseData = array({ { id = id } }) };
end

-- The comment's author takes it back.
function ffapi.commands.deletecomment(data, from)
	local username = username_of(data.username) or username_of(from);
	local update = update_of(data.fanupdateid);
	if not update then return failure("Fan update not found"); end
	local commentid = tonumber(data.commentid);
	for i, comment in ipairs(update.comments or {}) do
		if comment.id == commentid then
			if comment.username ~= username then return failure("Not your comment"); end
			table.remove(update.comments, i);
			local ok, err = save_update(update);
			if not ok then return failure(err or "Could not delete the comment"); end
			return { success = true, responseData = array() };
		end
	end
	return failure("Comment not found");
end

-- The media upload: POST api.php, multipart ---------------------------------------------

-- Multipart posts are uploads of a photo or a video (ffapi.upload, ffapi_media.lua: a photo is
-- its own thumbnail); anything else goes to the area that had the route (form posts:
-- the OTP by SMS).
local previous_api_php = ffapi.routes["POST /api/api.php"];
ffapi.routes["POST /api/api.php"] = function (event, path)
	local content_type = event.request.headers.content_type or "";
	if content_type:find("multipart/form-data", 1, true) then
		local parts = multipart_parts(event.request.body or "", content_type);
		return ffapi.json_response(parts and ffapi.upload(parts, "fanupdate", { image = "jpg", video = "mp4" }, true)
			or failure("Bad upload"));
	end
	if previous_api_php then
		return previous_api_php(event, path);
	end
	return ffapi.json_response(failure("Unknown command"));
end;
