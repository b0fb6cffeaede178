/*
 * Caps an EditText's visible lines once, at construction. After every later edit it cuts the text
 * back to a maximum length, which stays unlimited until setMaxLength is called.
 */
package com.tencent.loverzone.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框的通用限制: 显示的最多行数, 以及可选的最多字数(超出的部分被截去)
 */
public class GenericTextWatcher implements TextWatcher {

    private final EditText mEdit;
    private int mMaxLength = Integer.MAX_VALUE;

    /**
     * 构造时即加到输入框上
     */
    public GenericTextWatcher(EditText edit, int maxLines) {
        mEdit = edit;
        edit.setMaxLines(maxLines);
        edit.addTextChangedListener(this);
    }

    /**
     * Only later edits are checked, so text already longer than the new limit stays until the next
     * change.
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > mMaxLength) {
            // Deleting fires afterTextChanged again, but the length then equals the limit, so the
            // nested call does nothing and the recursion ends.
            s.delete(mMaxLength, s.length());
            mEdit.setSelection(mMaxLength);
        }
    }
}
