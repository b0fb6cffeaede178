/*
 * Persists emoticon suites in a local table keyed by a unique suiteId. It can read one suite, all
 * suites in suiteId order, or a suite's items from the EmotionItem table.
 */
package com.tencent.loverzone.model.emotion;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 一套大表情, 存在本地数据库; 其中的表情都是 itemWidth x itemHeight
 */
@Table(name = "EmotionSuite")
public class EmotionSuite extends Model {

    @Column(name = "suiteId", unique = true)
    public int suiteId;

    @Column(name = "name")
    public String name;

    @Column(name = "itemWidth")
    public int itemWidth;

    @Column(name = "itemHeight")
    public int itemHeight;

    public EmotionSuite() {
    }

    public static EmotionSuite getEmotionSuiteBySuiteId(int suiteId) {
        // Returns the single matching suite, or null when no row has that suiteId.
        return new Select().from(EmotionSuite.class).where("suiteId = ?", suiteId).executeSingle();
    }

    public static List<EmotionSuite> listSuites() {
        return new Select().from(EmotionSuite.class).orderBy("suiteId").execute();
    }

    /**
     * @return 这套表情里的表情, 按加入的顺序
     */
    public List<EmotionItem> getItems() {
        // "Id" is ActiveAndroid's auto-increment primary key, so ordering by it returns items in
        // insertion order.
        return new Select().from(EmotionItem.class).where("suiteId = ?", suiteId).orderBy("Id").execute();
    }
}
