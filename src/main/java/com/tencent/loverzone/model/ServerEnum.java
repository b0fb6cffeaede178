package com.tencent.loverzone.model;

/**
 * 与后台约定的枚举; index() 是后台的编号
 */
public final class ServerEnum {

    private ServerEnum() {
    }

    /** 用户的配对状态 */
    public enum UserStatus {
        Single(0), FirstChase(1), InRelationship(2), YouAreGoodPerson(3), Dumped(4);

        private final int mIndex;

        UserStatus(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }

        public static UserStatus getEnum(int index) {
            for (UserStatus status : values()) {
                if (status.mIndex == index) {
                    return status;
                }
            }
            throw new IllegalArgumentException("Unknown user status " + index);
        }
    }

    /** 后台推送的类型 */
    public enum ServerPushType {
        Invite(3), Accept(4), Refuse(5);

        private final int mIndex;

        ServerPushType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }

    /** 纪念日的类型 */
    public enum AnniversaryType {
        Default(0), ServerCreate(1);

        private final int mIndex;

        AnniversaryType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }

    /** 一起玩的应用的类型 */
    public enum GameType {
        OnlineWebApp(1);

        private final int mIndex;

        GameType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }

    /** 分享的内容 */
    public enum ShareType {
        Anniversary(0), DefendLover(1);

        private final int mIndex;

        ShareType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }
}
