/*
 * Builds an emotion input pad inside a vertical LinearLayout. registerEditText adds one row of
 * small emotion buttons; a click writes the encoded emotion code into the registered EditText at
 * its cursor and replaces any selection. setEmotionClickListener adds a four-column grid of the
 * big emotions from every suite and hands the tapped item to the listener. Both methods read their
 * icons and codes from EmotionManager.
 */
package com.tencent.loverzone.view.emotion;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tencent.loverzone.model.emotion.EmotionItem;
import com.tencent.loverzone.model.emotion.EmotionSuite;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情板: 注册了输入框时显示小表情, 点一个即输入它的代码; 设了监听时显示大表情, 点一个交给监听
 */
public class EmotionPad extends LinearLayout {

    private static final int COLUMNS = 4;

    private EditText mEditText;
    private BigEmotionAdapter.EmotionClickListener mListener;

    public EmotionPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 显示小表情, 点击时输入到 editText 的光标处
     */
    public void registerEditText(EditText editText) {
        mEditText = editText;
        LinearLayout row = new LinearLayout(getContext());
        // SMALL_CODES and SMALL_DRAWABLES are read by the same index, so they must have the same
        // length and order.
        for (int i = 0; i < EmotionManager.SMALL_CODES.length; i++) {
            final String code = EmotionManager.SMALL_CODES[i];
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(EmotionManager.SMALL_DRAWABLES[i]);
            button.setContentDescription(code);
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Editable text = mEditText.getText();
                    // getSelectionStart is -1 when the field has no cursor, so start is clamped to
                    // 0. End is kept at or after start, so replace never gets a reversed range.
                    // Example: a selection of 3..7 replaces those four characters, while a bare
                    // cursor at 5 gives start=end=5 and just inserts.
                    int start = Math.max(0, mEditText.getSelectionStart());
                    int end = Math.max(start, mEditText.getSelectionEnd());
                    text.replace(start, end, EmotionManager.encodeTextWithEmotion(code));
                }
            });
            // A width of 0 with weight 1 gives every button an equal share of the row.
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The row is inserted at index 0, so it sits above the grid whichever method is called
        // first.
        addView(row, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示大表情, 点击时交给 listener
     */
    public void setEmotionClickListener(BigEmotionAdapter.EmotionClickListener listener) {
        mListener = listener;
        List<EmotionItem> items = new ArrayList<EmotionItem>();
        int size = 0;
        for (EmotionSuite suite : EmotionManager.getBigEmotionSuites()) {
            // Items of all suites are flattened into one list in suite order, and grid positions
            // index straight into it.
            items.addAll(suite.getItems());
            // The adapter gets the widest itemWidth of all suites, so every cell is sized for the
            // largest item.
            size = Math.max(size, suite.itemWidth);
        }
        final BigEmotionAdapter adapter = new BigEmotionAdapter(getContext(), items, size);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to the flattened list, so the listener receives the
                // EmotionItem drawn in that cell.
                mListener.onEmotionClick(adapter.getItem(position));
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
