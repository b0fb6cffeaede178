/*
 * A title-bar view made of a left button, a right button, a title area and a progress bar. The
 * attribute constructor inflates R.layout.navbar into the bar and caches each child in a field.
 * All other methods read those fields, so they need a bar built through that constructor. Button
 * labels can come from XML attributes. Callers can also swap in custom views for the title or
 * either button container, or copy an Activity's title and route the left button to its back
 * handling.
 */
package com.tencent.snslib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.snslib.R;
import com.tencent.snslib.util.Checker;

/**
 * <b>与android设备上方标题栏类似的标题栏，目前主要被分成3个部分：左边按钮、右边按钮、标题</b>
 */
public class NavBar extends RelativeLayout {

    private LinearLayout mTitleContainer;
    private FrameLayout mLeftBtnContainer;
    private FrameLayout mRightBtnContainer;
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleText;
    private ProgressBar mProgressView;

    public NavBar(Context context) {
        super(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's children this bar's own, so the
     * findViewById calls below search them directly. The one-argument constructor skips all of
     * this and leaves every field null.
     */
    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every bar built through this constructor gets the same id, R.id.navbar.
        this.setId(R.id.navbar);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.navbar, this, true);
        mTitleContainer = (LinearLayout) findViewById(R.id.container_title);
        mLeftBtnContainer = (FrameLayout) findViewById(R.id.container_btn_left);
        mRightBtnContainer = (FrameLayout) findViewById(R.id.container_btn_right);
        mLeftBtn = (Button) this.findViewById(R.id.btn_navbar_left);
        mRightBtn = (Button) this.findViewById(R.id.btn_navbar_right);
        mTitleText = (TextView) this.findViewById(R.id.title_navbar);
        mProgressView = (ProgressBar) findViewById(R.id.progress_navbar);

        // The TypedArray is read for both labels and then recycled below. Any read must happen
        // before that recycle call.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NavBar);
        // 索引0：左边按钮文字
        String tmp = a.getString(R.styleable.NavBar_leftBtnLabel);
        // A missing or empty label leaves the button with whatever text the inflated layout gave
        // it.
        if (!Checker.isEmpty(tmp)) {
            mLeftBtn.setText(a.getString(R.styleable.NavBar_leftBtnLabel));
        }
        // 索引1：右边按钮文字
        tmp = a.getString(R.styleable.NavBar_rightBtnLabel);
        if (!Checker.isEmpty(tmp)) {
            mRightBtn.setText(tmp);
            // A non-empty right label also forces the right button visible. The left button's
            // visibility is never changed here.
            mRightBtn.setVisibility(View.VISIBLE);
        }
        a.recycle();
    }

    /**
     * 获取左边按钮
     * @return 左边按钮
     */
    public Button getLeftBtn() {
        return this.mLeftBtn;
    }
    /**
     * 获取右边按钮
     * @return 右边按钮
     */

    public Button getRightBtn() {
        return mRightBtn;
    }

    /**
     * 修改标题
     * @param title
     */
    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    /**
     * 添加自定义标题布局
     * @param view
     */
    public void addTitleCustomView(View view) {
        // Clearing the container first means the custom view replaces the existing title content
        // instead of sitting beside it.
        mTitleContainer.removeAllViews();
        mTitleContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT));
    }

    /**
     * 添加自定义左边按钮布局
     * @param view
     */
    public void setLeftCustomView(View view) {
        mLeftBtnContainer.removeAllViews();
        // Layout params the caller already set are kept. Only a view without params gets
        // wrap-content width and full height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT));
        }
        mLeftBtnContainer.addView(view);
    }
    /**
     * 添加自定义右边按钮布局
     * @param view
     */

    public void setRightCustomView(View view) {
        // Works the same way as setLeftCustomView, but on the right container.
        mRightBtnContainer.removeAllViews();
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT));
        }
        mRightBtnContainer.addView(view);
    }

    public View getRightContainer() {
        return mRightBtnContainer;
    }

    /**
     * 获取加载中进度条
     */
    public ProgressBar getProgressBar() {
        return mProgressView;
    }

    /**
     * 使用Activity的标题，左边按钮执行返回
     * @param activity
     */
    public void setupFromActivity(final Activity activity) {
        // The title is copied once. Later changes to the Activity's title do not reach the bar.
        this.mTitleText.setText(activity.getTitle());
        // Clicking the left button calls the Activity's onBackPressed, so the Activity's own back
        // handling decides what happens.
        this.mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }
}
