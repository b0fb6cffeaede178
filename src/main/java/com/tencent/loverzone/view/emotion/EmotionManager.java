/*
 * Turns small emotion codes in text into inline images and manages the stored big-emotion suites,
 * making sure the built-in suite exists. encodeTextWithEmotion matches SMALL_CODES against the
 * text and places the drawable at the same index in SMALL_DRAWABLES over each match, so the two
 * arrays must keep the same length and order. getBigEmotionSuites checks the database for the
 * built-in suite id, saves the suite and its items the first time, and then lists every suite.
 */
package com.tencent.loverzone.view.emotion;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.model.emotion.EmotionItem;
import com.tencent.loverzone.model.emotion.EmotionSuite;

import java.util.List;

/**
 * 表情: 小表情是文字里的代码(如 "[/smile]"), 显示时换成图; 大表情一套套存在数据库里, 随应用带一套
 */
public final class EmotionManager {

    /** 小表情的代码 */
    static final String[] SMALL_CODES = { "[/smile]", "[/heart]", "[/kiss]", "[/cry]" };
    /** 小表情的图, 与代码一一对应 */
    static final int[] SMALL_DRAWABLES = { R.drawable.emo_smile, R.drawable.emo_heart, R.drawable.emo_kiss,
            R.drawable.emo_cry };

    private static final int BUILT_IN_SUITE_ID = 1;
    private static final int BUILT_IN_ITEM_SIZE = 120;
    private static final String[] BUILT_IN_ITEMS = { "emo_big_hug", "emo_big_kiss", "emo_big_love", "emo_big_wave" };

    private EmotionManager() {
    }

    /**
     * @return 文字, 其中的小表情代码显示为图
     */
    public static CharSequence encodeTextWithEmotion(String text) {
        // Null text becomes an empty string, so callers can pass a missing comment body.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // Images are 20 density-independent pixels square; at density 2.0 that is 40 px.
        int size = (int) (Configuration.getResources().getDisplayMetrics().density * 20);
        for (int i = 0; i < SMALL_CODES.length; i++) {
            // Searching again from start + 1 finds every occurrence; in ab[/smile][/smile] both
            // matches, at 2 and at 10, get an image.
            for (int start = text.indexOf(SMALL_CODES[i]); start >= 0; start = text.indexOf(SMALL_CODES[i], start + 1)) {
                // Each match gets its own Drawable object with its own bounds.
                Drawable drawable = Configuration.getResources().getDrawable(SMALL_DRAWABLES[i]);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), start, start + SMALL_CODES[i].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * @return 所有的大表情套; 第一次时存入随应用带的一套
     */
    public static synchronized List<EmotionSuite> getBigEmotionSuites() {
        // Because the method is synchronized, two threads cannot both find the suite missing and
        // both save it.
        if (EmotionSuite.getEmotionSuiteBySuiteId(BUILT_IN_SUITE_ID) == null) {
            EmotionSuite suite = new EmotionSuite();
            suite.suiteId = BUILT_IN_SUITE_ID;
            suite.name = "LoverZone";
            suite.itemWidth = BUILT_IN_ITEM_SIZE;
            suite.itemHeight = BUILT_IN_ITEM_SIZE;
            suite.save();
            String pkg = Configuration.getApplicationContext().getPackageName();
            for (String name : BUILT_IN_ITEMS) {
                EmotionItem item = new EmotionItem();
                item.suiteId = BUILT_IN_SUITE_ID;
                item.name = name;
                // 两人的应用都带着这些图, 以资源地址发给对方
                item.url = "android.resource://" + pkg + "/drawable/" + name;
                // The built-in images are marked as static.
                item.type = ServerEnum.EmotionType.Static.index();
                item.save();
            }
        }
        // The listing runs after the insert, so even the first call's result includes the built-in
        // suite.
        return EmotionSuite.listSuites();
    }
}
