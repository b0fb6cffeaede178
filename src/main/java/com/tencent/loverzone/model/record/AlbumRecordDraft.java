/*
 * Saves, loads and deletes a single album-record draft as one JSON string in the user's
 * preferences; each save replaces the previous draft.
 */
package com.tencent.loverzone.model.record;

import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册记录的草稿: 图片说明和图片; 以 JSON 存在用户的设置里
 */
public class AlbumRecordDraft {

    private static final String KEY_ALBUM_DRAFT = "key_album_record_draft";

    public String content;
    /**
     * Holds the chosen images in order, as ContentStorage objects.
     */
    public List<ContentStorage> richContents = new ArrayList<ContentStorage>();

    public AlbumRecordDraft() {
    }

    public boolean isEmpty() {
        // A draft counts as empty only when both the text and the image list are empty.
        return Checker.isEmpty(content) && Checker.isEmpty(richContents);
    }

    public static void save(AlbumRecordDraft draft) {
        Utils.getUserPreferences().edit().putString(KEY_ALBUM_DRAFT, JsonUtil.toJson(draft)).commit();
    }

    /**
     * @return 草稿; 没有时为 null
     */
    public static AlbumRecordDraft load() {
        AlbumRecordDraft draft = JsonUtil.fromJson(Utils.getUserPreferences().getString(KEY_ALBUM_DRAFT, null),
                AlbumRecordDraft.class);
        // Restores an empty list when the stored JSON has a null richContents, so callers can add
        // to it without a null check.
        if (draft != null && draft.richContents == null) {
            draft.richContents = new ArrayList<ContentStorage>();
        }
        return draft;
    }

    public static void delete() {
        // After removal the key is absent, and the next load passes null input to the parser.
        Utils.getUserPreferences().edit().remove(KEY_ALBUM_DRAFT).commit();
    }
}
