/*
 * Stores anniversaries in the local database through ActiveAndroid, one row per unique serverId.
 * saveFromServer merges a server copy into the stored row by serverId, and the date helpers
 * compute the next yearly date, the days left and the days since from the stored yyyy-MM-dd date
 * against ServerTime. The isX checks tell the built-in kinds apart by the default type plus a
 * fixed serverId.
 */
package com.tencent.loverzone.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.tencent.loverzone.R;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.util.JsonUtil;

import org.joda.time.DateMidnight;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.io.Serializable;
import java.util.List;

/**
 * 纪念日, 存在本地数据库. 后台以 (type, serverId) 区分: 默认类型下 serverId 1 是系统按配对日创建的恋爱纪念日,
 * 2 是两人自己设定的恋爱纪念日, 3 是生日, 4 是结婚纪念日; serverId 在 100 以上的是用户添加的.
 * count, day, year 由后台算出: 系统恋爱纪念日的下一个整百天数和距它的天数, 其他纪念日到今天为止的周年数
 */
@Table(name = "Anniversary")
public class Anniversary extends Model implements Serializable {

    private static final long SERVER_ID_SYSTEM_LOVE = 1;
    private static final long SERVER_ID_REAL_LOVE = 2;
    private static final long SERVER_ID_BIRTHDAY = 3;
    private static final long SERVER_ID_WEDDING = 4;
    /** 用户添加的纪念日的 serverId 从这里开始 */
    private static final long SERVER_ID_USER_FIRST = 100;
    /** 用户添加的纪念日的类型 */
    private static final int TYPE_USER = 2;

    @Column(name = "type")
    public int type;

    @Column(name = "serverId", unique = true)
    public String serverId;

    @Column(name = "name")
    public String name;

    /** 公历日期 yyyy-MM-dd; 还没有从后台取到时是今天 */
    @Column(name = "date")
    public String date = ServerTime.currentDateMidnight().toLocalDate().toString();

    /** 提前几天提醒; 负数为不提醒 */
    @Column(name = "remind")
    public int remind = -1;

    @Column(name = "count")
    public int count;

    @Column(name = "day")
    public int day;

    @Column(name = "year")
    public int year;

    public Anniversary() {
    }

    public static List<Anniversary> fromJsonToList(String json) {
        return JsonUtil.fromJson(json, new TypeToken<List<Anniversary>>() {
        }.getType());
    }

    public static Anniversary getAnniversaryByServerId(String serverId) {
        // executeSingle gives null when no row matches; saveFromServer relies on that.
        return new Select().from(Anniversary.class).where("serverId = ?", serverId).executeSingle();
    }

    /**
     * 存下后台给的纪念日: 本地已有同一 serverId 的就更新它
     * @return 存在本地的纪念日
     */
    public static Anniversary saveFromServer(Anniversary fromServer) {
        Anniversary local = getAnniversaryByServerId(fromServer.serverId);
        if (local == null) {
            local = fromServer;
        } else {
            // copyValues leaves the local row id as it is, so save updates the existing row
            // instead of inserting a second one with the same unique serverId.
            local.copyValues(fromServer);
        }
        local.save();
        return local;
    }

    public static int getTypeIDFromServerID(long serverId) {
        // For example, 150 gives TYPE_USER (2), and 3 gives the default type's index.
        return serverId >= SERVER_ID_USER_FIRST ? TYPE_USER : ServerEnum.AnniversaryType.Default.index();
    }

    private boolean isDefault(long serverId) {
        // Compares as strings: serverId 3 matches a stored "3".
        return type == ServerEnum.AnniversaryType.Default.index() && String.valueOf(serverId).equals(this.serverId);
    }

    public boolean isSystemCreateLoveAnniversary() {
        return isDefault(SERVER_ID_SYSTEM_LOVE);
    }

    public boolean isRealLoveAnniversary() {
        return isDefault(SERVER_ID_REAL_LOVE);
    }

    public boolean isLoveAnniversary() {
        return isSystemCreateLoveAnniversary() || isRealLoveAnniversary();
    }

    public boolean isBirthday() {
        return isDefault(SERVER_ID_BIRTHDAY);
    }

    public boolean isWeddingAnniversary() {
        return isDefault(SERVER_ID_WEDDING);
    }

    public LocalDate getGregorianDate() {
        return LocalDate.parse(date);
    }

    public String getDateString(String pattern) {
        return getGregorianDate().toString(pattern);
    }

    /**
     * @return 今天之后(含今天)的下一个周年日
     */
    public DateMidnight getNextAnniversaryDate() {
        DateMidnight today = ServerTime.currentDateMidnight();
        LocalDate date = getGregorianDate();
        // Clamped at 0, so a date in a later year yields that date itself.
        int years = Math.max(0, today.getYear() - date.getYear());
        DateMidnight next = date.plusYears(years).toDateMidnight();
        // Example: a date in March of year Y with today in June of Y+5 gives years 5; March of Y+5
        // is already past, so the result is March of Y+6. Today itself does not count as past,
        // which is what isToday needs.
        return next.isBefore(today) ? date.plusYears(years + 1).toDateMidnight() : next;
    }

    public int tillNextAnniversary() {
        return Days.daysBetween(ServerTime.currentDateMidnight(), getNextAnniversaryDate()).getDays();
    }

    /**
     * @return 从那天到今天的天数
     */
    public int sinceNow() {
        // Negative for a future date, which isFutureDay relies on.
        return Days.daysBetween(getGregorianDate().toDateMidnight(), ServerTime.currentDateMidnight()).getDays();
    }

    public boolean isToday() {
        return tillNextAnniversary() == 0;
    }

    public boolean isFutureDay() {
        return sinceNow() < 0;
    }

    /**
     * @return 提醒的设置; 不提醒时为空
     */
    public String getRemindSettingText() {
        if (remind < 0) {
            return "";
        }
        // Example: remind 0 gives the on-the-day label, 3 gives the days-before label with 3, and
        // -1 has already returned an empty string.
        return remind == 0 ? Configuration.getString(R.string.label_remind_on_the_day)
                : Configuration.getResources().getString(R.string.label_remind_days_before, remind);
    }

    /**
     * 取另一个纪念日的内容(不含本地 id)
     */
    public void copyValues(Anniversary other) {
        // serverId is copied too, so the target takes the other's identity while keeping its own
        // row id.
        type = other.type;
        serverId = other.serverId;
        name = other.name;
        date = other.date;
        remind = other.remind;
        count = other.count;
        day = other.day;
        year = other.year;
    }
}
