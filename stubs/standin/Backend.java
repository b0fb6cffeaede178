/*
 * Stand-in for the app's backend, written for this project from the screens' commands: the
 * command handlers (sweet_*) with their state for the accounts in Accounts. Each command gets the
 * signed-in uin and the request's params and answers JSON {"code": 0 or an error, "message", ...}.
 * A pair shares its records (with their comments), album and photo wall, and its chat messages;
 * each user keeps favourite messages. Plain Java.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {

    /** Sends a push to an account's client. */
    public interface Pusher {
        boolean push(long uin, byte[] data);
    }

    /** The user's pairing status, as ServerEnum.UserStatus numbers it. */
    public static final int SINGLE = 0;
    public static final int FIRST_CHASE = 1;
    public static final int IN_RELATIONSHIP = 2;
    public static final int YOU_ARE_GOOD_PERSON = 3;

    /** Push types, as ServerEnum.ServerPushType numbers them. */
    public static final int PUSH_INVITE = 3;
    public static final int PUSH_ACCEPT = 4;
    public static final int PUSH_REFUSE = 5;
    public static final int PUSH_RECORD = 2;
    public static final int PUSH_CHAT_MESSAGE = 1;

    /** A poke, as ServerEnum.MessageType numbers it. */
    private static final int MESSAGE_INTERACT = 5;

    /** Record changes, as ServerEnum.RecordModifyOptType numbers them; 0 is a deleted record. */
    private static final int OP_DELETED = 0;
    private static final int OP_ADD_COMMENT = 1;
    private static final int OP_DEL_COMMENT = 2;
    private static final int OP_DEL_PHOTO = 3;

    /** What the backend keeps for one account. */
    private static final class User {
        int status = SINGLE;
        long pairUin;
        final Set<Long> invitors = new LinkedHashSet<Long>();
        /** Registered devices get the backend's pushes. */
        boolean registered;
        /** Records the pair wrote since this user last loaded the list. */
        int unreadRecords;
        /** The pair's photo wall, shared by the two. */
        String photoWall;
        /** The server ids of the messages this user saved, the latest first. */
        final List<String> favorites = new ArrayList<String>();
    }

    /** A record on a pair's timeline: its fields as the app's Record has them, and its comments. */
    private static final class Rec {
        final JSONObject data;
        final List<JSONObject> comments = new ArrayList<JSONObject>();

        Rec(JSONObject data) {
            this.data = data;
        }

        long uin() {
            return Long.parseLong(data.optString("uin"));
        }
    }

    /** A change to a record that a refresh tells: its author, the record, what and when. */
    private static final class Change {
        final long author;
        final String serverId;
        final int op;
        final int commentNum;
        final long time = System.currentTimeMillis();

        Change(Rec rec, int op) {
            this.author = rec.uin();
            this.serverId = rec.data.optString("serverId");
            this.op = op;
            this.commentNum = rec.comments.size();
        }
    }

    private final Map<Long, User> users = new HashMap<Long, User>();
    private final List<Rec> records = new ArrayList<Rec>();
    private final List<Change> changes = new ArrayList<Change>();
    private int nextId = 1;
    /** A pair's chat messages, oldest first; no two have the same time. */
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private long lastMessageTime;
    private final Memorials memorials = new Memorials();
    /** What each account shared to QZone. */
    private final Map<Long, List<JSONObject>> qzoneShares = new HashMap<Long, List<JSONObject>>();
    private Pusher pusher;

    /** Carol and Dave start as a pair of 80 days, and Bob has invited Alice. */
    public Backend() {
        pair(10003, 10004);
        memorials.paired(house(10003), LocalDate.now().minusDays(80));
        user(10002).status = FIRST_CHASE;
        user(10002).pairUin = 10001;
        user(10001).invitors.add(10002L);
    }

    void setPusher(Pusher pusher) {
        this.pusher = pusher;
    }

    private User user(long uin) {
        User user = users.get(uin);
        if (user == null) {
            user = new User();
            users.put(uin, user);
        }
        return user;
    }

    static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONObject handle(long uin, String cgi, JSONObject params) throws JSONException {
        if (params == null) {
            params = new JSONObject();
        }
        if ("sweet_pair_invite".equals(cgi)) {
            return invite(uin, params.optString("fuin"));
        } else if ("sweet_pair_byebye".equals(cgi)) {
            return byebye(uin, params.optString("fuin"), params.optInt("subcmd"));
        } else if ("sweet_pair_answer".equals(cgi)) {
            return answer(uin, params.optString("fuin"), params.optInt("accept") == 1);
        } else if ("sweet_pair_invitors".equals(cgi)) {
            return invitors(uin);
        } else if ("sweet_mainpage_get".equals(cgi)) {
            return mainPage(uin);
        } else if ("sweet_qqfriends_list".equals(cgi)) {
            return friends(uin);
        } else if ("sweet_config_get".equals(cgi)) {
            return config();
        } else if (cgi.startsWith("sweet_msg_") || "sweet_poke_getinfo".equals(cgi)) {
            return chat(uin, cgi, params);
        } else if (cgi.startsWith("sweet_memorialday_")) {
            return memorials.handle(house(uin), cgi, params);
        } else if ("sweet_share_qzone".equals(cgi)) {
            return shareToQzone(uin, params);
        } else if (cgi.startsWith("sweet_share_") || cgi.startsWith("sweet_album_")) {
            return share(uin, cgi, params);
        } else if ("sweet_photowall_set".equals(cgi) || "sweet_photowall_del".equals(cgi)) {
            String url = "sweet_photowall_set".equals(cgi) ? params.optString("url") : null;
            user(uin).photoWall = url;
            user(user(uin).pairUin).photoWall = url;
            return new JSONObject().put("code", 0);
        } else if ("sweet_register".equals(cgi)) {
            user(uin).registered = params.optInt("register") == 1;
            return new JSONObject().put("code", 0);
        }
        return error(404, "unknown command " + cgi);
    }

    private JSONObject pairState(long uin) throws JSONException {
        User me = user(uin);
        Accounts.Account pair = Accounts.find(me.pairUin);
        return new JSONObject().put("code", 0).put("status", me.status)
                .put("pairuin", me.pairUin == 0 ? "" : String.valueOf(me.pairUin))
                .put("pairnick", pair == null ? "" : pair.nick);
    }

    private static JSONObject person(long uin) throws JSONException {
        Accounts.Account account = Accounts.find(uin);
        return new JSONObject().put("uin", String.valueOf(uin)).put("nick", account == null ? "" : account.nick);
    }

    private void pair(long a, long b) {
        user(a).status = IN_RELATIONSHIP;
        user(a).pairUin = b;
        user(b).status = IN_RELATIONSHIP;
        user(b).pairUin = a;
        memorials.paired(house(a), LocalDate.now());
    }

    /** The pair's shared data is kept under the smaller uin; 0 for a user with no pair. */
    private long house(long uin) {
        User me = user(uin);
        return me.status == IN_RELATIONSHIP ? Math.min(uin, me.pairUin) : 0;
    }

    public synchronized List<JSONObject> qzoneShares(long uin) {
        List<JSONObject> shares = qzoneShares.get(uin);
        return shares == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(shares);
    }

    /** A QZone share: the uploaded picture's URL and the text. */
    private JSONObject shareToQzone(long uin, JSONObject params) throws JSONException {
        if (params.optString("pic").isEmpty() && params.optString("text").trim().isEmpty()) {
            return error(3101, "Nothing to share");
        }
        if (!qzoneShares.containsKey(uin)) {
            qzoneShares.put(uin, new ArrayList<JSONObject>());
        }
        qzoneShares.get(uin).add(params);
        return new JSONObject().put("code", 0);
    }

    private void push(long uin, int type, JSONObject data) throws JSONException {
        if (pusher != null && user(uin).registered) {
            pusher.push(uin, new JSONObject().put("type", type).put("data", data).toString().getBytes());
        }
    }

    /** Invites fuin to pair; fuin hears of it by a push. */
    private JSONObject invite(long uin, String fuin) throws JSONException {
        Accounts.Account invitee = Accounts.find(fuin);
        if (invitee == null) {
            return error(2001, "There is no user " + fuin);
        }
        if (invitee.uin == uin) {
            return error(2002, "You cannot invite yourself");
        }
        User me = user(uin);
        if (me.status == IN_RELATIONSHIP) {
            return error(2003, "You are already paired");
        }
        if (user(invitee.uin).status == IN_RELATIONSHIP) {
            return error(2004, invitee.nick + " is already paired");
        }
        if (me.pairUin != 0) {
            user(me.pairUin).invitors.remove(uin);
        }
        me.status = FIRST_CHASE;
        me.pairUin = invitee.uin;
        user(invitee.uin).invitors.add(uin);
        push(invitee.uin, PUSH_INVITE, person(uin));
        return pairState(uin);
    }

    /** subcmd 2 takes a pending invitation back. */
    private JSONObject byebye(long uin, String fuin, int subcmd) throws JSONException {
        User me = user(uin);
        if (subcmd != 2) {
            return error(400, "unknown subcmd " + subcmd);
        }
        if (me.status != FIRST_CHASE || !String.valueOf(me.pairUin).equals(fuin)) {
            return error(2005, "No pending invitation to " + fuin);
        }
        user(me.pairUin).invitors.remove(uin);
        me.status = SINGLE;
        me.pairUin = 0;
        return pairState(uin);
    }

    /** Who is chasing uin. */
    private JSONObject invitors(long uin) throws JSONException {
        JSONArray items = new JSONArray();
        for (long invitor : user(uin).invitors) {
            items.put(person(invitor));
        }
        return new JSONObject().put("code", 0).put("item", items);
    }

    /**
     * Accepting pairs the two and turns down everyone else chasing either of them; refusing turns
     * down the one. Each invitor hears of it by a push.
     */
    private JSONObject answer(long uin, String fuin, boolean accept) throws JSONException {
        User me = user(uin);
        Accounts.Account invitor = Accounts.find(fuin);
        if (invitor == null || !me.invitors.remove(invitor.uin)) {
            return error(2006, "No invitation from " + fuin);
        }
        if (!accept) {
            refuse(invitor.uin);
            return pairState(uin);
        }
        if (me.status == FIRST_CHASE) {
            user(me.pairUin).invitors.remove(uin);
        }
        pair(uin, invitor.uin);
        for (long other : me.invitors) {
            refuse(other);
        }
        me.invitors.clear();
        for (long other : user(invitor.uin).invitors) {
            refuse(other);
        }
        user(invitor.uin).invitors.clear();
        push(invitor.uin, PUSH_ACCEPT, person(uin));
        return pairState(uin);
    }

    private void refuse(long invitor) throws JSONException {
        User chaser = user(invitor);
        chaser.status = YOU_ARE_GOOD_PERSON;
        push(invitor, PUSH_REFUSE, person(chaser.pairUin));
    }

    /** What the main page shows: the user and the pair. */
    private JSONObject mainPage(long uin) throws JSONException {
        User me = user(uin);
        Accounts.Account self = Accounts.find(uin);
        Accounts.Account pair = Accounts.find(me.pairUin);
        return new JSONObject().put("code", 0)
                .put("user", new JSONObject().put("status", me.status).put("nick", self == null ? "" : self.nick)
                        .put("sex", self == null ? 0 : self.gender))
                .put("profile", new JSONObject().put("pairUin", me.pairUin == 0 ? "" : String.valueOf(me.pairUin))
                        .put("pairNick", pair == null ? "" : pair.nick).put("pairSex", pair == null ? 0 : pair.gender))
                .put("unread", new JSONObject().put("recordCount", me.unreadRecords))
                .put("photoWall", me.photoWall == null ? null : new JSONObject().put("url", me.photoWall));
    }

    /** The records, comments and album of a pair; only a paired user has them. */
    private JSONObject share(long uin, String cgi, JSONObject params) throws JSONException {
        User me = user(uin);
        if (me.status != IN_RELATIONSHIP) {
            return error(3001, "You are not paired");
        }
        if ("sweet_share_add".equals(cgi)) {
            return addRecord(uin, params);
        } else if ("sweet_share_getbyhouse".equals(cgi)) {
            me.unreadRecords = 0;
            return listRecords(uin, params);
        } else if ("sweet_share_getbyid".equals(cgi)) {
            JSONArray data = new JSONArray();
            for (String id : params.optString("ids").split("\\|")) {
                Rec rec = record(uin, id);
                if (rec != null) {
                    data.put(rec.data);
                }
            }
            return new JSONObject().put("code", 0).put("data", data);
        } else if ("sweet_album_getinfo".equals(cgi)) {
            JSONArray photos = new JSONArray();
            for (Rec rec : visible(uin)) {
                JSONArray rich = rec.data.getJSONArray("richContents");
                for (int i = 0; i < rich.length(); i++) {
                    if ("image".equals(rich.getJSONObject(i).optString("type"))) {
                        photos.put(new JSONObject().put("recordId", rec.data.get("serverId"))
                                .put("url", rich.getJSONObject(i).optString("url")));
                    }
                }
            }
            return new JSONObject().put("code", 0).put("total", photos.length()).put("photos", photos);
        }
        Rec rec = record(uin, params.optString("id"));
        if (rec == null) {
            return error(3003, "The record has been deleted");
        } else if ("sweet_share_getcomment".equals(cgi)) {
            return new JSONObject().put("code", 0).put("data", new JSONArray(rec.comments));
        } else if ("sweet_share_comment_add".equals(cgi)) {
            JSONObject comment = comment(uin, params.optString("content")).put("replies", new JSONArray());
            rec.comments.add(comment);
            rec.data.put("commentNum", rec.comments.size());
            changes.add(new Change(rec, OP_ADD_COMMENT));
            return new JSONObject(comment.toString()).put("code", 0);
        } else if ("sweet_share_comment_reply".equals(cgi) || "sweet_share_comment_del".equals(cgi)) {
            JSONObject comment = null;
            for (JSONObject c : rec.comments) {
                comment = c.optString("id").equals(params.optString("cid")) ? c : comment;
            }
            if (comment == null) {
                return error(3004, "The comment has been deleted");
            } else if ("sweet_share_comment_del".equals(cgi)) {
                rec.comments.remove(comment);
                rec.data.put("commentNum", rec.comments.size());
                changes.add(new Change(rec, OP_DEL_COMMENT));
                return new JSONObject().put("code", 0);
            }
            JSONObject reply = comment(uin, params.optString("content"));
            comment.getJSONArray("replies").put(reply);
            return new JSONObject(reply.toString()).put("code", 0);
        } else if ("sweet_share_del".equals(cgi)) {
            records.remove(rec);
            changes.add(new Change(rec, OP_DELETED));
            return new JSONObject().put("code", 0);
        } else if ("sweet_album_delphoto".equals(cgi)) {
            JSONArray rich = rec.data.getJSONArray("richContents");
            for (int i = rich.length() - 1; i >= 0; i--) {
                if (rich.getJSONObject(i).optString("url").equals(params.optString("url"))) {
                    rich.remove(i);
                }
            }
            changes.add(new Change(rec, OP_DEL_PHOTO));
            return new JSONObject().put("code", 0);
        }
        return error(404, "unknown command " + cgi);
    }

    /** The pair's records, newest first. */
    private List<Rec> visible(long uin) {
        List<Rec> list = new ArrayList<Rec>();
        for (int i = records.size() - 1; i >= 0; i--) {
            long author = records.get(i).uin();
            if (author == uin || author == user(uin).pairUin) {
                list.add(records.get(i));
            }
        }
        return list;
    }

    private Rec record(long uin, String serverId) {
        for (Rec rec : visible(uin)) {
            if (rec.data.optString("serverId").equals(serverId)) {
                return rec;
            }
        }
        return null;
    }

    private JSONObject comment(long uin, String content) throws JSONException {
        Accounts.Account account = Accounts.find(uin);
        return new JSONObject().put("id", "c" + nextId++).put("uin", String.valueOf(uin))
                .put("nickName", account == null ? "" : account.nick).put("content", content)
                .put("time", System.currentTimeMillis());
    }

    /** The rich contents of a record or message as their addresses, without the sender's file paths. */
    private static JSONArray uploaded(JSONObject params) throws JSONException {
        JSONArray given = new JSONArray(params.optString("richContents", "[]"));
        JSONArray rich = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject content = given.getJSONObject(i);
            content.remove("localPath");
            rich.put(content);
        }
        return rich;
    }

    /** The messages, favourites and poke statistics of a pair; only a paired user has them. */
    private JSONObject chat(long uin, String cgi, JSONObject params) throws JSONException {
        User me = user(uin);
        if (me.status != IN_RELATIONSHIP) {
            return error(3001, "You are not paired");
        }
        List<JSONObject> talk = new ArrayList<JSONObject>();
        for (JSONObject msg : messages) {
            long author = Long.parseLong(msg.getString("uin"));
            if (author == uin || author == me.pairUin) {
                talk.add(msg);
            }
        }
        JSONArray data = new JSONArray();
        if ("sweet_msg_send".equals(cgi)) {
            return sendMessage(uin, params);
        } else if ("sweet_msg_get".equals(cgi)) {
            // newer than begintime or, when endtime is given, older than it (ms): the newest num of them
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject msg : talk) {
                long time = msg.getLong("time");
                if (params.has("endtime") ? time < params.getLong("endtime") : time > params.optLong("begintime")) {
                    found.add(msg);
                }
            }
            data = new JSONArray(found.subList(Math.max(0, found.size() - params.optInt("num", 20)), found.size()));
        } else if ("sweet_msg_fav_add".equals(cgi)) {
            if (message(talk, params.optString("id")) == null) {
                return error(3005, "There is no message " + params.optString("id"));
            }
            me.favorites.remove(params.optString("id"));
            me.favorites.add(0, params.optString("id"));
        } else if ("sweet_msg_fav_get".equals(cgi)) {
            for (String id : me.favorites) {
                JSONObject msg = message(talk, id);
                if (msg != null) {
                    data.put(msg);
                }
            }
        } else if ("sweet_poke_getinfo".equals(cgi)) {
            data.put(pokeInfo(talk, uin)).put(pokeInfo(talk, me.pairUin));
        } else {
            return error(404, "unknown command " + cgi);
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject message(List<JSONObject> talk, String serverId) {
        for (JSONObject msg : talk) {
            if (msg.optString("serverId").equals(serverId)) {
                return msg;
            }
        }
        return null;
    }

    /** How many times uin shook in all its pokes, and the most in one. */
    private static JSONObject pokeInfo(List<JSONObject> talk, long uin) throws JSONException {
        long waves = 0;
        int max = 0;
        for (JSONObject msg : talk) {
            if (msg.getInt("type") == MESSAGE_INTERACT && msg.getString("uin").equals(String.valueOf(uin))) {
                waves += msg.getInt("shakes");
                max = Math.max(max, msg.getInt("shakes"));
            }
        }
        return new JSONObject().put("uin", String.valueOf(uin)).put("waves", waves).put("max", max);
    }

    /** Keeps a message with the uploaded files' addresses; the partner hears of it by a push. */
    private JSONObject sendMessage(long uin, JSONObject params) throws JSONException {
        lastMessageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        JSONObject msg = new JSONObject().put("serverId", "m" + nextId++).put("uin", String.valueOf(uin))
                .put("localId", params.optString("localId")).put("type", params.optInt("type"))
                .put("content", params.optString("content")).put("duration", params.optInt("duration"))
                .put("shakes", params.optInt("shakes")).put("richContents", uploaded(params))
                .put("time", lastMessageTime);
        messages.add(msg);
        push(user(uin).pairUin, PUSH_CHAT_MESSAGE, msg);
        return new JSONObject().put("code", 0).put("data", msg);
    }

    /** Adds a record with the uploaded pictures' addresses; the partner hears of it by a push. */
    private JSONObject addRecord(long uin, JSONObject params) throws JSONException {
        JSONArray rich = uploaded(params);
        if (params.optString("content").trim().isEmpty() && rich.length() == 0) {
            return error(3002, "The record is empty");
        }
        JSONObject data = comment(uin, params.optString("content")).put("localId", params.optString("localId"))
                .put("privacy", params.optInt("privacy")).put("type", params.optInt("type"))
                .put("commentNum", 0).put("richContents", rich);
        data.put("serverId", data.remove("id"));
        data.put("nickName", data.optString("nickName"));
        records.add(new Rec(data));
        User pair = user(user(uin).pairUin);
        pair.unreadRecords++;
        push(user(uin).pairUin, PUSH_RECORD,
                new JSONObject().put("unread", new JSONObject().put("recordCount", pair.unreadRecords)));
        return new JSONObject().put("code", 0).put("record", data);
    }

    /**
     * cmd 3 gives the records in [begints, endts) and the deletes and changes since begints; cmd 2 the
     * records before ts and which of the known ones (rmlist) are gone. Known records are not sent again.
     */
    private JSONObject listRecords(long uin, JSONObject params) throws JSONException {
        Set<String> rmlist = new HashSet<String>(Arrays.asList(params.optString("rmlist").split("\\|")));
        Set<String> known = new HashSet<String>(rmlist);
        boolean refresh = params.optInt("cmd") == 3;
        long from = refresh ? params.optLong("begints") * 1000 : 0;
        long to = (refresh ? params.optLong("endts") : params.optLong("ts")) * 1000;
        JSONArray data = new JSONArray();
        JSONArray sync = new JSONArray();
        JSONArray msync = new JSONArray();
        List<Rec> visible = visible(uin);
        for (Rec rec : visible) {
            long time = rec.data.getLong("time");
            known.remove(rec.data.optString("serverId"));
            if (time >= from && time < to && !rmlist.contains(rec.data.optString("serverId"))
                    && data.length() < params.optInt("num", 20)) {
                data.put(rec.data);
            }
        }
        for (Iterator<String> it = known.iterator(); !refresh && it.hasNext(); ) {
            String id = it.next();
            if (!id.isEmpty()) {
                sync.put(new JSONObject().put("serverId", id));
            }
        }
        for (Change change : changes) {
            if (refresh && change.time >= from && (change.author == uin || change.author == user(uin).pairUin)) {
                JSONObject op = new JSONObject().put("serverId", change.serverId);
                (change.op == OP_DELETED ? sync : msync).put(op.put("optype", change.op).put("commentNum", change.commentNum));
            }
        }
        return new JSONObject().put("code", 0).put("data", data).put("sync", sync).put("msync", msync)
                .put("total", visible.size()).put("newnextts", System.currentTimeMillis() / 1000);
    }

    /**
     * The app's config: the poke texts by time of day and by shake count, each with the time
     * (seconds) it last changed.
     */
    private static JSONObject config() throws JSONException {
        JSONObject period = new JSONObject().put("updatetime", 1400000000L).put("items", new JSONObject()
                .put("morning", new JSONObject().put("priority", "1").put("prompt", "Morning greeting")
                        .put("text", "Good morning|Wake up, love")
                        .put("startTime", "07:00").put("endTime", "09:00")));
        JSONObject count = new JSONObject().put("updatetime", 1400003600L).put("items", new JSONObject()
                .put("10", new JSONObject().put("text", "Ten shakes of love")));
        return new JSONObject().put("code", 0).put("configs", new JSONObject()
                .put("Poke_Period_Config", period).put("Poke_Count_Config", count));
    }

    /** Everyone else is a QQ friend; search keys are the lower-case nicks. */
    private JSONObject friends(long uin) throws JSONException {
        JSONArray items = new JSONArray();
        for (Accounts.Account account : Accounts.all()) {
            if (account.uin != uin) {
                items.put(person(account.uin).put("searchKey", account.nick.toLowerCase())
                        .put("group", "Friends"));
            }
        }
        return new JSONObject().put("code", 0).put("item", items);
    }
}
