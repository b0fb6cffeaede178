/*
 * A horizontally scrolling AdapterView that makes one child per adapter item, lays the children
 * out left to right at their natural widths, and scrolls its own content with scrollTo as the user
 * drags. A DataSetObserver rebuilds all children whenever the adapter changes. A GestureDetector
 * turns drags into clamped scrolling and taps into performItemClick. setSelection stores a
 * position that the next onLayout scrolls to and then clears.
 */
package com.tencent.snslib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向的列表: 各项从左到右排开, 左右拖动, 点一项时通知 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    /**
     * Position to scroll to at the next layout; -1 means none.
     */
    private int mSelection = -1;

    private final GestureDetector mGestureDetector;

    /**
     * Registered only on the current adapter; setAdapter moves it from the old adapter to the new
     * one.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed, or the detector does not report the scroll and
                // tap that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's movement since the last event and is positive when
                // dragging left, so adding it scrolls toward later items.
                scrollToItemsX(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap from view coordinates into content coordinates, where the
                // children start at 0.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is used as the adapter position, which holds because
                        // fillItems adds exactly one child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        // The adapter must be non-null here.
        mAdapter.registerDataSetObserver(mDataObserver);
        // Goes back to the start, because the old scroll offset has no meaning for the new items.
        scrollTo(0, 0);
        fillItems();
    }

    @Override
    public View getSelectedView() {
        // There is no selected view; setSelection only affects scrolling.
        return null;
    }

    /**
     * 下次排好各项时滚到这一项
     */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        requestLayout();
    }

    private void fillItems() {
        // All children are thrown away and one fresh view is made per item, with null passed as
        // the convertView.
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            // The final true stops each add from requesting a layout; the single requestLayout
            // below covers all of them.
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    /**
     * 滚到 x, 不超出各项的两端
     */
    private void scrollToItemsX(int x) {
        // The right edge of the last child is the total content width, or 0 with no children.
        int end = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        // Clamps to 0 through end minus width; e.g. content 800 wide in a 300-wide view allows 0
        // to 500. If the content is narrower than the view, the upper bound is negative and max
        // keeps it at 0.
        scrollTo(Math.max(0, Math.min(x, end - getWidth())), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get the list's measured height exactly and an unspecified width, so each takes
        // its natural width.
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit edge to edge from x 0; positions past the view's width are reached by
            // scrolling.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (mSelection >= 0 && mSelection < getChildCount()) {
            // Brings the selected child's left edge to the view's left edge, clamped at the end of
            // the content.
            scrollToItemsX(getChildAt(mSelection).getLeft());
        }
        // Cleared after every layout, so an out-of-range selection is dropped and not tried again.
        mSelection = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes to the detector; its result decides whether later events of the
        // gesture arrive.
        return mGestureDetector.onTouchEvent(event);
    }
}
