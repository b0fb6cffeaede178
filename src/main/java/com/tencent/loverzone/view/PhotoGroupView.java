/*
 * Lays out a list of images in rows of three, with an optional add button after the last image,
 * and reports clicks to a single listener. Every change that calls rebuild discards all child
 * views and builds them again from the stored list. The single-photo options do not call rebuild,
 * so they must be set before setContentStorage to take effect. An image's click reports its index,
 * carried as the view's tag; the add button is told apart by its id.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.loverzone.R;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.view.AsyncImageView;
import com.tencent.snslib.view.gif.GifDrawableFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组图片, 每行三张, 可在末尾显示"添加"按钮; 只有一张时可按设置铺满宽度, 限制高度或居中
 */
public class PhotoGroupView extends LinearLayout implements View.OnClickListener {

    public interface OnPhotoGroupItemClickListener {
        void onItemClick(PhotoGroupView parent, View itemView, ContentStorage contentStorage, int index);

        void onAddPhotoButtonClick(View addButton);
    }

    private static final int COLUMNS = 3;

    private List<ContentStorage> mStorages = new ArrayList<ContentStorage>();
    private String mTaskTag;
    private OnPhotoGroupItemClickListener mListener;
    private boolean mSinglePhotoMatchParent;
    private boolean mLimitSinglePhotoSize;
    private boolean mCenterizeSinglePhoto;
    private boolean mAddingButtonEnabled;
    private boolean mSupportGifPlay;

    public PhotoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContentStorage(List<ContentStorage> storages) {
        setContentStorage(null, storages);
    }

    /**
     * @param taskTag 加载图片的任务的标签
     */
    public void setContentStorage(String taskTag, List<ContentStorage> storages) {
        mTaskTag = taskTag;
        // The caller's list is kept as given, and null becomes an empty list so rebuild never sees
        // null.
        mStorages = storages == null ? new ArrayList<ContentStorage>() : storages;
        rebuild();
    }

    public List<ContentStorage> getContentStorageList() {
        return mStorages;
    }

    public void setOnPhotoGroupItemClickListener(OnPhotoGroupItemClickListener listener) {
        mListener = listener;
    }

    public void setSinglePhotoMatchParent(boolean matchParent) {
        mSinglePhotoMatchParent = matchParent;
    }

    public void setLimitSinglePhotoSize(boolean limit) {
        mLimitSinglePhotoSize = limit;
    }

    public void setCenterizeSinglePhoto(boolean center) {
        mCenterizeSinglePhoto = center;
    }

    public void setAddingButtonEnabled(boolean enabled) {
        mAddingButtonEnabled = enabled;
        rebuild();
    }

    /**
     * 已下载的 GIF 图播放动画
     */
    public void setSupportGifPlay(boolean support) {
        mSupportGifPlay = support;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.photo_group_item_size);
        // The single-photo layout applies only when there is exactly one image and no add button.
        boolean single = mStorages.size() == 1 && !mAddingButtonEnabled;
        // With 4 images and the add button, count is 5: the first row holds items 0 to 2, and the
        // second holds image 3 and the button.
        int count = mStorages.size() + (mAddingButtonEnabled ? 1 : 0);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every multiple of COLUMNS, and item 0 always starts one, so row
            // is never null when an item is added.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setGravity(single && mCenterizeSinglePhoto ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View item = i < mStorages.size() ? createPhotoView(i, single, size) : createAddButton();
            item.setOnClickListener(this);
            // A single image set to match parent spans the row's width and sizes its height to its
            // content; every other item is a size by size square.
            LayoutParams params = single && mSinglePhotoMatchParent
                    ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : new LayoutParams(size, size);
            // Right and bottom margins of a twentieth of size space the items apart; for a size of
            // 100 that is 5 pixels.
            params.setMargins(0, 0, size / 20, size / 20);
            row.addView(item, params);
        }
    }

    private View createPhotoView(int index, boolean single, int size) {
        AsyncImageView view = new AsyncImageView(getContext());
        // onClick reads this index tag back to find the image's ContentStorage.
        view.setTag(index);
        // A single image keeps its shape, aligned to the top left, with its bounds adjusted to the
        // image; grid images are cropped to fill their squares.
        view.setScaleType(single ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.CENTER_CROP);
        view.setAdjustViewBounds(single);
        if (single && mLimitSinglePhotoSize) {
            // The height limit is twice the item size.
            view.setMaxHeight(size * 2);
        }
        view.getAdapter().setTaskTag(mTaskTag);
        ContentStorage storage = mStorages.get(index);
        File file = storage.getFile();
        // GIF playback is tried only for a file already on disk; if the factory gives no drawable,
        // the image loads the normal way.
        Drawable gif = mSupportGifPlay && file != null && file.isFile() ? GifDrawableFactory.getDrawable(file) : null;
        if (gif != null) {
            view.setImageDrawable(gif);
        } else {
            view.setImage(storage);
        }
        return view;
    }

    private View createAddButton() {
        Button button = new Button(getContext());
        // This id is how onClick tells the add button from an image.
        button.setId(R.id.btn_add_photo);
        button.setText(R.string.label_add_photo);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.btn_add_photo) {
            mListener.onAddPhotoButtonClick(v);
        } else {
            // The tag index is looked up in the current list, so the list must not change without
            // a rebuild.
            int index = (Integer) v.getTag();
            mListener.onItemClick(this, v, mStorages.get(index), index);
        }
    }
}
