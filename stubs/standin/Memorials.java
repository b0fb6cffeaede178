/*
 * Stand-in for the backend's anniversary handlers (sweet_memorialday_*), written for this project
 * from the anniversary screens' commands: each pair's anniversaries, with the day counts worked out
 * from today's date. Plain Java; Backend hands these commands on.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Memorials {

    /** The server ids of the built-in anniversaries, and the first one a pair adds. */
    static final long SYSTEM_LOVE = 1;
    static final long REAL_LOVE = 2;
    private static final long FIRST_ADDED = 100;
    /** The type of the built-in ones (ServerEnum.AnniversaryType.Default), and of the added ones. */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_ADDED = 2;
    /** The milestones it recommends, in days together (ServerEnum.AnniversaryType.ServerCreate). */
    private static final int TYPE_SERVER_CREATE = 1;
    private static final int[] MILESTONES = {100, 365, 520, 1000};

    private static final class Memo {
        long serverId;
        int type;
        String name;
        LocalDate date;
        int remind = -1;
    }

    private final Map<Long, List<Memo>> houses = new HashMap<Long, List<Memo>>();
    private final Map<Long, Long> nextIds = new HashMap<Long, Long>();

    private List<Memo> memos(long house) {
        List<Memo> memos = houses.get(house);
        if (memos == null) {
            memos = new ArrayList<Memo>();
            houses.put(house, memos);
        }
        return memos;
    }

    private Memo add(long house, long serverId, int type, String name, LocalDate date) {
        Memo memo = new Memo();
        memo.serverId = serverId;
        memo.type = type;
        memo.name = name;
        memo.date = date;
        memos(house).add(memo);
        return memo;
    }

    /** A new pair gets the day they paired, and their love day, which they may change. */
    void paired(long house, LocalDate on) {
        memos(house).clear();
        add(house, SYSTEM_LOVE, TYPE_DEFAULT, "Together", on);
        add(house, REAL_LOVE, TYPE_DEFAULT, "Our love day", on);
    }

    private static JSONObject toJson(Memo memo) throws JSONException {
        LocalDate today = LocalDate.now();
        JSONObject json = new JSONObject().put("serverId", String.valueOf(memo.serverId)).put("type", memo.type)
                .put("name", memo.name).put("date", memo.date.toString()).put("remind", memo.remind)
                .put("year", Math.max(0, Period.between(memo.date, today).getYears()));
        int days = (int) ChronoUnit.DAYS.between(memo.date, today);
        if (memo.serverId == SYSTEM_LOVE) {
            int count = (days / 100 + 1) * 100;
            json.put("count", count).put("day", count - days);
        } else {
            json.put("count", 0).put("day", -days);
        }
        return json;
    }

    private static JSONArray recommend() throws JSONException {
        JSONArray items = new JSONArray();
        for (int days : MILESTONES) {
            items.put(new JSONObject().put("type", TYPE_SERVER_CREATE).put("count", days)
                    .put("name", days + " days").put("desc", days + " days together"));
        }
        return items;
    }

    private Memo find(long house, long serverId) {
        for (Memo memo : memos(house)) {
            if (memo.serverId == serverId) {
                return memo;
            }
        }
        return null;
    }

    /** The pair's house, 0 for a user with no pair. */
    JSONObject handle(long house, String cgi, JSONObject params) throws JSONException {
        if (house == 0) {
            return Backend.error(3001, "Anniversaries are for pairs");
        }
        if ("sweet_memorialday_get_v3".equals(cgi)) {
            JSONArray items = new JSONArray();
            List<Memo> memos = memos(house);
            int end = params.optInt("end", -1);
            for (int i = Math.max(0, params.optInt("begin")); i < memos.size() && (end < 0 || i < end); i++) {
                items.put(toJson(memos.get(i)));
            }
            return new JSONObject().put("code", 0).put("memos", items).put("recommend", recommend());
        }
        if ("sweet_memorialday_add".equals(cgi)) {
            long id = nextIds.containsKey(house) ? nextIds.get(house) : FIRST_ADDED;
            nextIds.put(house, id + 1);
            Memo memo = add(house, id, TYPE_ADDED, "", LocalDate.now());
            JSONObject error = change(memo, params);
            if (error != null) {
                memos(house).remove(memo);
                return error;
            }
            return new JSONObject().put("code", 0).put("memoralday", toJson(memo));
        }
        long serverId;
        try {
            serverId = Long.parseLong(params.optString(cgi.equals("sweet_memorialday_get_detail") ? "subtype" : "id"));
        } catch (NumberFormatException e) {
            return Backend.error(400, "bad anniversary id");
        }
        if ("sweet_memorialday_get_detail".equals(cgi) && serverId == SYSTEM_LOVE
                && String.valueOf(TYPE_DEFAULT).equals(params.optString("type"))) {
            serverId = REAL_LOVE;
        }
        Memo memo = find(house, serverId);
        if (memo == null) {
            return Backend.error(3002, "No anniversary " + serverId);
        }
        if ("sweet_memorialday_get_detail".equals(cgi)) {
            return new JSONObject().put("code", 0).put("memoralday", toJson(memo));
        } else if ("sweet_memorialday_modify".equals(cgi)) {
            if (serverId == SYSTEM_LOVE) {
                return Backend.error(3003, "The day you paired cannot change");
            }
            JSONObject error = change(memo, params);
            return error != null ? error : new JSONObject().put("code", 0).put("memoralday", toJson(memo));
        } else if ("sweet_memorialday_del".equals(cgi)) {
            if (serverId < FIRST_ADDED) {
                return Backend.error(3004, "This anniversary cannot be deleted");
            }
            memos(house).remove(memo);
            return new JSONObject().put("code", 0);
        }
        return Backend.error(404, "unknown command " + cgi);
    }

    private static JSONObject change(Memo memo, JSONObject params) {
        String name = params.optString("name", memo.name).trim();
        if (name.isEmpty()) {
            return Backend.error(3005, "An anniversary needs a name");
        }
        try {
            memo.date = LocalDate.parse(params.optString("date", memo.date.toString()));
        } catch (DateTimeParseException e) {
            return Backend.error(3006, "Not a date: " + params.optString("date"));
        }
        memo.name = name;
        memo.remind = params.optInt("remind", memo.remind);
        return null;
    }
}
