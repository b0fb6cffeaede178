/*
 * Stand-in for the app's backend, written for this project from the screens' commands: the
 * command handlers (sweet_*) with their state for the accounts in Accounts. Each command gets the
 * signed-in uin and the request's params and answers JSON {"code": 0 or an error, "message", ...}.
 * Plain Java.
 */
package standin;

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

    /** Push types, as ServerEnum.ServerPushType numbers them. */
    public static final int PUSH_INVITE = 3;

    /** What the backend keeps for one account. */
    private static final class User {
        int status = SINGLE;
        long pairUin;
        final Set<Long> invitors = new LinkedHashSet<Long>();
    }

    private final Map<Long, User> users = new HashMap<Long, User>();
    private Pusher pusher;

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

    private void push(long uin, int type, JSONObject data) throws JSONException {
        if (pusher != null) {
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
        Accounts.Account self = Accounts.find(uin);
        push(invitee.uin, PUSH_INVITE, new JSONObject().put("uin", String.valueOf(uin))
                .put("nick", self == null ? "" : self.nick));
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
}
