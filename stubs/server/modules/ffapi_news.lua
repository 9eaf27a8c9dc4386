-- News: the articles of each news category (seed/news.json, the categories are those of ffconfig),
-- their likes and comments, and the article page that NewsFeedDetailActivity opens in its web view
-- (GET /news/newsdetail.php?id=<id>).
--
-- Titles go out Base64 encoded (UTF-8), as the app decodes them; comments are kept and returned as
-- the app sends them (Base64). Likes, comments and deletions are made as the user who sends the
-- request. State lives in stores of the ffapi host:
--  newslikes     news id -> array of { username, time }, oldest first
--  newscomments  news id -> { next (the next comment id), list = array of { id, username,
--                comment, time }, oldest first }

local ffapi = ...;
local array = require "util.array";
local base64 = require "util.encodings".base64;

local st, http_util = ffapi.st, ffapi.http_util;
local store, username_of, failure = ffapi.store, ffapi.username_of, ffapi.failure;

-- Rows per page (lastindex is the page number, from 0).
local news_page = 10;
local comment_page = 20;
local like_page = 20;

local function news_of(id)
	id = tonumber(id);
	for _, news in ipairs(ffapi.seed("news.json")) do
		if news.id == id then
			return news;
		end
	end
end

local function likes_of(news)
	return store("newslikes"):get(tostring(news.id)) or {};
end

local function thread_of(news)
	return store("newscomments"):get(tostring(news.id)) or { next = 1, list = {} };
end

local function like_index(likes, username)
	for i, like in ipairs(likes) do
		if like.username == username then
			return i;
		end
	end
end

local function avatar_of(username)
	local vcard = ffapi.vcard_of(username);
	return vcard and vcard:get_child_text("avatar") or "";
end

-- The rows of page `lastindex` of a list.
local function page_of(list, lastindex, size)
	local first = (tonumber(lastindex) or 0) * size;
	local rows = array();
	for i = first + 1, math.min(first + size, #list) do
		rows:push(list[i]);
	end
	return rows;
end

-- An article as the app reads it, with its counts and whether the user likes it.
local function news_item(news, username)
	local likes = likes_of(news);
	return {
		id = news.id, catid = news.catid, feedid = news.feedid or 0, time = news.time or 0,
		title = base64.encode(news.title or ""), description = news.description or "",
		type = news.type or "", source = news.source or "", urls = news.urls or "",
		credit = news.credit or "", likecount = #likes, commentcount = #thread_of(news).list,
		liked = like_index(likes, username) ~= nil,
	};
end

-- One page of a category's news, newest first. An empty page is a failure: on the first page
-- the app shows its empty text.
function ffapi.commands.getnews(data, from)
	local username = username_of(data.username) or username_of(from);
	local catid = tonumber(data.catid);
	local list = {};
	for _, news in ipairs(ffapi.seed("news.json")) do
		if news.catid == catid then
			table.insert(list, news);
		end
	end
	table.sort(list, function (a, b) return (a.time or 0) > (b.time or 0); end);
	local rows = array();
	for _, news in ipairs(page_of(list, data.lastindex, news_page)) do
		rows:push(news_item(news, username));
	end
	if #rows == 0 then return failure("No news found"); end
	return { success = true, responseData = rows };
end

function ffapi.commands.getnewsbyid(data, from)
	local news = news_of(data.id);
	if not news then return failure("No such news"); end
	return { success = true, responseData = array({ news_item(news, username_of(data.username) or username_of(from)) }) };
end

-- The app sends the same request to like and to unlike: a user who likes the article already
-- takes the like back.
function ffapi.commands.savenewslike(data, from)
	local username = username_of(from);
	local news = news_of(data.newsid);
	if not news then return failure("No such news"); end
	local likes = likes_of(news);
	local i = like_index(likes, username);
	if i then
		table.remove(likes, i);
	else
		table.insert(likes, { username = username, time = tonumber(data.time) or ffapi.now_ms() });
	end
	local ok, err = store("newslikes"):set(tostring(news.id), #likes > 0 and likes or nil);
	if not ok then return failure(err or "Could not save the like"); end
	return { success = true, responseData = array() };
end

-- The users who like the article, newest first: every like up to the end of page `lastindex`
-- (ViewLikesActivity adds to its list only the rows past the ones it holds).
function ffapi.commands.getnewslikes(data, from)
	local news = news_of(data.newsid);
	local likes = news and likes_of(news) or {};
	local rows = array();
	local last = math.max(#likes - ((tonumber(data.lastindex) or 0) + 1) * like_page + 1, 1);
	for i = #likes, last, -1 do
		rows:push({ username = likes[i].username, avatar = avatar_of(likes[i].username), time = likes[i].time });
	end
	if #rows == 0 then return failure("No likes found"); end
	return { success = true, responseData = rows };
end

-- One page of the article's comments, newest first. The replies of getnewscomments and
-- savenewscomment carry their "cmd": NewsCommentActivity tells them apart by it.
function ffapi.commands.getnewscomments(data, from)
	local news = news_of(data.newsid);
	local list = news and thread_of(news).list or {};
	local newest = {};
	for i = #list, 1, -1 do
		local comment = list[i];
		table.insert(newest, {
			id = comment.id, newsid = news.id, username = comment.username, comment = comment.comment,
			time = comment.time, avatar = avatar_of(comment.username),
		});
	end
	local rows = page_of(newest, data.lastindex, comment_page);
	if #rows == 0 then return failure("No comments found"); end
	return { success = true, cmd = "getnewscomments", responseData = rows };
end

function ffapi.commands.savenewscomment(data, from)
	local news = news_of(data.newsid);
	if not news then return failure("No such news"); end
	local thread = thread_of(news);
	table.insert(thread.list, {
		id = thread.next, username = username_of(from), comment = data.comment or "",
		time = tonumber(data.time) or ffapi.now_ms(),
	});
	thread.next = thread.next + 1;
	local ok, err = store("newscomments"):set(tostring(news.id), thread);
	if not ok then return failure(err or "Could not save the comment"); end
	return { success = true, cmd = "savenewscomment", responseData = array() };
end

-- Only the comment's author deletes it.
function ffapi.commands.deletenewscomment(data, from)
	local news = news_of(data.newsid);
	if not news then return failure("No such news"); end
	local thread = thread_of(news);
	local commentid = tonumber(data.commentid);
	for i, comment in ipairs(thread.list) do
		if comment.id == commentid then
			if comment.username ~= username_of(from) then return failure("Not your comment"); end
			table.remove(thread.list, i);
			local ok, err = store("newscomments"):set(tostring(news.id), thread);
			if not ok then return failure(err or "Could not delete the comment"); end
			return { success = true, responseData = array() };
		end
	end
	return failure("No such comment");
end

-- The article page: title, credit, image, text, and a link to the article's source.
ffapi.routes["GET /news/newsdetail.php"] = function (event)
	local query = event.request.url.query;
	local form = query and http_util.formdecode(query);
	local news = type(form) == "table" and news_of(form.id);
	if not news then return 404; end
	local esc = st.xml_escape;
	return {
		status_code = 200;
		headers = { content_type = "text/html; charset=utf-8" };
		body = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" .. esc(news.title or "")
			.. "</title></head><body>\n<h1>" .. esc(news.title or "") .. "</h1>\n<p>" .. esc(news.credit or "")
			.. "</p>\n<img src=\"" .. esc(news.urls or "") .. "\" alt=\"\">\n<p>" .. esc(news.description or "")
			.. "</p>\n<p><a href=\"" .. esc(news.source or "") .. "\">Read the full story</a></p>\n</body></html>\n";
	};
end
