/*
 * Keeps one plain-record draft under three separate preference keys, for the text, the image path
 * and the emotion item id. save writes them together, delete removes them together, and load
 * rebuilds the draft from them.
 */
package com.tencent.loverzone.model.record;

import android.content.SharedPreferences;

import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.util.Checker;

import java.io.File;

/**
 * 普通记录的草稿: 文字, 一张图或一个大表情; 存在用户的设置里
 */
public class RecordContent {

    private static final String KEY_CONTENT = "key_record_draft_content";
    private static final String KEY_IMAGE = "key_record_draft_image";
    private static final String KEY_EMOTION = "key_record_draft_emotion";

    public String content;
    public File imageFile;
    /** 选中的大表情 EmotionItem 的 id, -1 为没有 */
    public long emotionItemID = -1;

    public RecordContent() {
    }

    public boolean isEmpty() {
        // Example: a draft that holds only emotion item 42 is not empty, even with null text and a
        // null image.
        return Checker.isEmpty(content) && imageFile == null && emotionItemID == -1;
    }

    public static void save(RecordContent draft) {
        // On Android, putString with a null value removes the key, so the text and image keys may
        // be absent; the emotion key is always written, because it is a long.
        Utils.getUserPreferences().edit().putString(KEY_CONTENT, draft.content)
                .putString(KEY_IMAGE, draft.imageFile == null ? null : draft.imageFile.getPath())
                .putLong(KEY_EMOTION, draft.emotionItemID).commit();
    }

    /**
     * @return 草稿; 没有时为 null
     */
    public static RecordContent load() {
        SharedPreferences prefs = Utils.getUserPreferences();
        // KEY_EMOTION shows whether a draft exists, because save always writes it, even when it
        // holds -1.
        if (!prefs.contains(KEY_EMOTION)) {
            return null;
        }
        RecordContent draft = new RecordContent();
        draft.content = prefs.getString(KEY_CONTENT, null);
        String image = prefs.getString(KEY_IMAGE, null);
        // Only the path is stored; the File is rebuilt without checking that the file still
        // exists.
        draft.imageFile = image == null ? null : new File(image);
        draft.emotionItemID = prefs.getLong(KEY_EMOTION, -1);
        return draft;
    }

    public static void delete() {
        Utils.getUserPreferences().edit().remove(KEY_CONTENT).remove(KEY_IMAGE).remove(KEY_EMOTION).commit();
    }
}
