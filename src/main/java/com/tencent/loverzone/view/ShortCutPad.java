/*
 * A two-column grid filled once at construction from the shortcut status string array; its
 * contents never change afterwards.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.tencent.loverzone.R;

/**
 * 快捷状态板: 列出 R.array.shortcut_status 中的状态; 点击时条目的 id 即状态的位置
 */
public class ShortCutPad extends GridView {

    public ShortCutPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.shortcut_status)));
    }
}
