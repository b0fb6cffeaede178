/*
 * Small list helper: filter copies the items that pass an EqualeOP predicate into a new list.
 */
package com.tencent.snslib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具
 */
public final class ArrayUtil {

    public interface EqualeOP<T> {
        boolean test(T item);
    }

    private ArrayUtil() {
    }

    /**
     * @return 满足条件的项, 保持原顺序
     */
    public static <T> List<T> filter(List<T> list, EqualeOP<T> op) {
        // The input list is never modified; an empty input or no match yields an empty list, not
        // null.
        List<T> result = new ArrayList<T>();
        for (T item : list) {
            if (op.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
