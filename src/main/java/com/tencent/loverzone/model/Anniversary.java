package com.tencent.loverzone.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.joda.time.LocalDate;

import java.io.Serializable;

/**
 * 纪念日, 存在本地数据库. 后台以 (type, serverId) 区分: 默认类型下 serverId 1 是系统按配对日创建的恋爱纪念日,
 * 2 是两人自己设定的恋爱纪念日, 3 是生日, 4 是结婚纪念日; serverId 在 100 以上的是用户添加的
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

    @Column(name = "serverId")
    public String serverId;

    @Column(name = "name")
    public String name;

    /** 公历日期 yyyy-MM-dd */
    @Column(name = "date")
    public String date;

    public Anniversary() {
    }

    public static Anniversary getAnniversaryByServerId(String serverId) {
        return new Select().from(Anniversary.class).where("serverId = ?", serverId).executeSingle();
    }

    public static int getTypeIDFromServerID(long serverId) {
        return serverId >= SERVER_ID_USER_FIRST ? TYPE_USER : ServerEnum.AnniversaryType.Default.index();
    }

    private boolean isDefault(long serverId) {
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
     * 取另一个纪念日的内容(不含本地 id)
     */
    public void copyValues(Anniversary other) {
        type = other.type;
        serverId = other.serverId;
        name = other.name;
        date = other.date;
    }
}
