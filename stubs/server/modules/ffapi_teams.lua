-- Teams and fans nearby: getnearbyusers. The screens of my teams and of the block list call
-- commands kept elsewhere: teamsave, getmyteam and blockusers (mod_ffapi.lua), the leaving and
-- closing of a room (ffapi_rooms.lua), userblock and userunblock (ffapi_contact.lua).
--
-- A user's position is the device's, which the app sends with each search (clatitude,
-- clongitude; teamsave always sends 0): it is kept in the positions store (username ->
-- { latitude, longitude, time }). A search lists the fans of the team (primary or followed)
-- whose kept position lies within the miles of the searched place (latitude, longitude),
-- nearest first.

local ffapi = ...;
local array = require "util.array";

local store, username_of, failure = ffapi.store, ffapi.username_of, ffapi.failure;

local earth_radius_miles = 3958.8;

-- The great-circle distance in miles (haversine).
local function distance_miles(lat1, lon1, lat2, lon2)
	local rad = math.pi / 180;
	local dlat, dlon = (lat2 - lat1) * rad, (lon2 - lon1) * rad;
	local a = math.sin(dlat / 2) ^ 2 + math.cos(lat1 * rad) * math.cos(lat2 * rad) * math.sin(dlon / 2) ^ 2;
	return 2 * earth_radius_miles * math.asin(math.min(1, math.sqrt(a)));
end

local function is_fan_of(profile, team)
	for _, field in ipairs({ "primaryteam", "followedteam1", "followedteam2", "followedteam3" }) do
		if (tonumber(profile[field]) or 0) == team then return true; end
	end
	return false;
end

-- The app shows "Within " and this: the distance rounded up to whole miles.
local function distance_text(miles)
	local whole = math.max(1, math.ceil(miles));
	return whole == 1 and "1 mile" or (whole .. " miles");
end

function ffapi.commands.getnearbyusers(data, from)
	local username = username_of(data.username) or username_of(from);
	local latitude, longitude = tonumber(data.latitude), tonumber(data.longitude);
	local team, miles = tonumber(data.teamid) or 0, tonumber(data.miles) or 0;
	if not username then return failure("No username"); end
	if not latitude or not longitude then return failure("Please choose a place."); end
	if team == 0 or miles <= 0 then return failure("Please choose a team and a range."); end
	local positions = store("positions");
	local clatitude, clongitude = tonumber(data.clatitude), tonumber(data.clongitude);
	if clatitude and clongitude and (clatitude ~= 0 or clongitude ~= 0) then
		positions:set(username, { latitude = clatitude, longitude = clongitude, time = ffapi.now_ms() });
	end
	local found = {};
	for other in positions:users() do
		local position = positions:get(other);
		local profile = ffapi.profile_of(other);
		if other ~= username and position and profile and is_fan_of(profile, team) then
			local distance = distance_miles(latitude, longitude, position.latitude, position.longitude);
			if distance <= miles then
				table.insert(found, { username = other, profile = profile, distance = distance });
			end
		end
	end
	-- The app shows its empty message only for a failure.
	if #found == 0 then return failure("No fans of this team found nearby."); end
	table.sort(found, function (a, b) return a.distance < b.distance; end);
	local list = array();
	for _, fan in ipairs(found) do
		local vcard = ffapi.vcard_of(fan.username);
		list:push({
			username = fan.username .. "@" .. ffapi.user_host,
			nickname = fan.profile.nickname or "",
			distance = distance_text(fan.distance),
			avatar = vcard and vcard:get_child_text("avatar") or "",
			mobilewithcc = fan.profile.mobilewithcc or "",
		});
	end
	return { success = true, responseData = list };
end
