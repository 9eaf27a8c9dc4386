-- The app's servers on this machine: Debian's prosody as the XMPP server, and mod_ffapi as the
-- working replacement of the app's backend (the ffapi component, the HTTP endpoints, the room
-- form fields). Started by ./start; CFG_CONFIGDIR is this directory, state goes to data/.

run_as_root = true
daemonize = false
data_path = CFG_CONFIGDIR .. "/data"
pidfile = "prosody.pid" -- in data/
plugin_paths = { CFG_CONFIGDIR .. "/modules" }

log = {
	{ levels = { min = "info" }, to = "file", filename = CFG_CONFIGDIR .. "/data/prosody.log" };
}

-- The code's own ports, on this machine only.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_interfaces = { "127.0.0.1" }
http_ports = { 80 }
https_interfaces = { "127.0.0.1" }
https_ports = { 443 }

-- One self-signed certificate for every name the code uses (made by ./start).
certificates = "data/certs"
ssl = {
	certificate = "data/certs/server.crt";
	key = "data/certs/server.key";
}
c2s_require_encryption = true
-- The uploads: the app sends a video as it is up to 10 MB, and a larger one as VideoCompressor
-- gives it back, which is unchanged here.
http_max_content_size = 1024 * 1024 * 1024

authentication = "internal_hashed"
storage = "internal"

modules_enabled = {
	"roster";
	"saslauth";
	"tls";
	"disco";
	"posix";
	"ping";
	"register";
	"vcard"; -- vcard-temp stored whole, with the app's own fields
	"offline";
	"ffapi"; -- on the user host: MUC self-presence order, last offline time
}
modules_disabled = { "s2s" }

-- In-band registration with name and email; password change and account removal come with it.
allow_registration = true
additional_registration_fields = { "name", "email" }
min_seconds_between_registrations = 0

-- Read by mod_ffapi.
ffapi_host = "ffapi.chat.service.example"
ffapi_user_host = "chat.service.example"
ffapi_https_names = {
	"api.example", "api.service.example", "api.chatapp.example", "api.matchday.example",
	"api.fanhub.example", "upload.service.example", "sportsnews.example", "site.example",
}

-- The domain that the app's connection uses.
VirtualHost "chat.service.example"

-- The app's backend over XMPP (XmppManager.sendApiRequest) and over HTTP.
Component "ffapi.chat.service.example" "ffapi"

-- Group rooms (GroupAddUserActivity) and banter rooms (CreateNewBanter).
Component "conference.xmpp.example" "muc"
	modules_enabled = { "ffapi" } -- the room form fields the app sets, which Prosody lacks
	muc_room_default_persistent = true
	muc_room_default_history_length = 100
	max_history_messages = 200

Component "rooms.chatserver.example" "muc"
	modules_enabled = { "ffapi" }
	muc_room_default_persistent = true
	muc_room_default_history_length = 100
	max_history_messages = 200
