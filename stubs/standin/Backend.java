/*
 * Stand-in for the app's backend, written for this project from the screens' commands: the
 * command handlers (sweet_*) with their state for the accounts in Accounts. Each command gets the
 * signed-in uin and the request's params and answers JSON {"code": 0 or an error, "message", ...}.
 * Plain Java.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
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

    /** What the backend keeps for one account. */
    private static final class User {
        int status = SINGLE;
        long pairUin;
        final Set<Long> invitors = new LinkedHashSet<Long>();
        /** Registered devices get the backend's pushes. */
        boolean registered;
    }

    private final Map<Long, User> users = new HashMap<Long, User>();
    private Pusher pusher;

    /** Carol and Dave start as a pair, and Bob has invited Alice. */
    public Backend() {
        pair(10003, 10004);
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
                        .put("pairNick", pair == null ? "" : pair.nick));
    }

    /**
     * The app's config: the poke texts by time of day and by shake count, each with the time
     * (seconds) it last changed.
     */
    private static JSONObject config() throws JSONException {
        JSONObject period = new JSONObject().put("updatetime", 1400000000L).put("items", new JSONObject()
                .put("morning", new JSONObject().put("priority", "1").put("text", "Good morning|Wake up, love")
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
