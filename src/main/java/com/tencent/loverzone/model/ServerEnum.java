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
        ChatMessage(1), Record(2), Invite(3), Accept(4), Refuse(5);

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

    /** 记录的类型: 普通(文字, 一张图或一个大表情), 相册(多张图) */
    public enum RecordType {
        Normal(0), Album(1);

        private final int mIndex;

        RecordType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }

    /** 记录的隐私: 只有两人可见, 或公开; 与 PrivacyLevel 同一编号 */
    public enum RecordPrivacy {
        Private(0), Public(1);

        private final int mIndex;

        RecordPrivacy(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }

    /** 隐私级别 */
    public enum PrivacyLevel {
        Private(0), Public(1);

        private final int mIndex;

        PrivacyLevel(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }

        public static PrivacyLevel getEnum(int index) {
            for (PrivacyLevel level : values()) {
                if (level.mIndex == index) {
                    return level;
                }
            }
            return Private;
        }
    }

    /** 表情: 静态图或动画 */
    public enum EmotionType {
        Static(0), Dynamic(1);

        private final int mIndex;

        EmotionType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }

    /** 记录在后台的改动: 加了评论, 删了评论, 删了图片 */
    public enum RecordModifyOptType {
        AddComment(1), DelComment(2), DelPhoto(3);

        private final int mIndex;

        RecordModifyOptType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }
    }
}
