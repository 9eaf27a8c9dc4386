-- Chat media: the upload of the photos, videos, audio files and documents that chats send
-- (OfflineMessageService posts them, multipart, to https://api.example/upload/api.php before the
-- message goes out over XMPP), and the store of every upload, which fan updates use too
-- (ffapi.upload).
--
-- Form fields: cmd (image, video, audio or document), jid (the sender's username), uploaded (the
-- file), for a video thumb_byte (its thumbnail, a Base64 JPEG made by the app) and for a document
-- doctype (its extension, e.g. "pdf"). The file is stored in data/files/ under a name of its own
-- with the extension it came with (a document's doctype), and the answer is
-- { success, link, thumblink } with links http://api.example/api/<file>, which GET /api/* serves
-- with their length (DownloadService reads it). The thumbnail of a photo is a copy of the photo,
-- which the app has already scaled down; a video's is its thumb_byte; audio and documents have
-- none (thumblink "").

local ffapi = ...;
local multipart_parts, write_file = ffapi.multipart_parts, ffapi.store_file;
local uuid = require "util.uuid".generate;
local base64_decode = require "util.encodings".base64.decode;

local json_response, failure = ffapi.json_response, ffapi.failure;

local file_base = "http://api.example/api/";

-- The extension a file gets when neither its name nor its doctype has one.
local default_ext = { image = "jpg", video = "mp4", audio = "mp3", document = "bin" };



local function value_of(parts, name)
	return parts[name] and parts[name].value or "";
end

-- Stores an upload under a name of its own that starts with the prefix. The cmds taken are the
-- keys of exts, each with the extension a file gets when neither its name nor its doctype has
-- one. A photo is given a copy of itself as its thumbnail, or is its own where own_photo_thumb.
function ffapi.upload(parts, prefix, exts, own_photo_thumb)
	local cmd = value_of(parts, "cmd");
	if not exts[cmd] or not parts.uploaded or parts.uploaded.value == "" then
		return failure("Bad upload");
	end
	local ext = cmd == "document" and value_of(parts, "doctype"):match("^%w+$")
		or (parts.uploaded.filename or ""):match("%.(%w+)$") or exts[cmd];
	local owner = (ffapi.username_of(value_of(parts, "jid")) or "user"):gsub("[^%w]", "");
	local base = prefix .. "-" .. owner .. "-" .. uuid():sub(1, 8);
	local name = base .. "." .. ext:lower();
	local ok, err = write_file(name, parts.uploaded.value);
	if not ok then
		ffapi.module:log("error", "Could not store %s: %s", name, err);
		return failure("Could not store the file");
	end
	local thumb;
	if cmd == "image" and own_photo_thumb then
		return { success = true, link = file_base .. name, thumblink = file_base .. name };
	elseif cmd == "image" then
		thumb = parts.uploaded.value;
	elseif cmd == "video" then
		thumb = base64_decode((value_of(parts, "thumb_byte"):gsub("%s", "")));
	end
	local thumblink = "";
	if thumb and thumb ~= "" and write_file(base .. "-thumb.jpg", thumb) then
		thumblink = file_base .. base .. "-thumb.jpg";
	end
	return { success = true, link = file_base .. name, thumblink = thumblink };
end

ffapi.routes["POST /upload/api.php"] = function (event)
	local parts = multipart_parts(event.request.body or "", event.request.headers.content_type or "");
	return json_response(parts and ffapi.upload(parts, "chat", default_ext) or failure("Bad upload"));
end;
