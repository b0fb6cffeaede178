/*
 * Shows one image from a list at a time. onCreate builds the list from extra_storage_list, or from
 * the single extra_storage, clamps the start index and reads the description. Every tap on the
 * image advances the index, wrapping round, and show redraws the image and caption.
 */
package com.tencent.loverzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.loverzone.R;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.view.AsyncImageView;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 全屏看图: extra_storage 一张, 或 extra_storage_list 一组(从 extra_image_index 那张起, 点图看下一张),
 * 附 extra_photo_desc 的说明. 有本地文件时看本地文件, 否则看它的网络地址
 */
@ContentView(R.layout.picture_viewer)
public class PictureViewer extends RoboActivity implements View.OnClickListener {

    @InjectView(R.id.img_picture)
    private AsyncImageView mPicture;

    @InjectView(R.id.text_photo_desc)
    private TextView mDescText;

    private ArrayList<ContentStorage> mStorages;
    private int mIndex;
    private String mDesc;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStorages = (ArrayList<ContentStorage>) getIntent().getSerializableExtra("extra_storage_list");
        if (mStorages == null) {
            mStorages = new ArrayList<ContentStorage>();
            mStorages.add((ContentStorage) getIntent().getSerializableExtra("extra_storage"));
        }
        // Clamped into range: an index of 5 with three images becomes 2, and a negative one
        // becomes 0.
        mIndex = Math.min(Math.max(0, getIntent().getIntExtra("extra_image_index", 0)), mStorages.size() - 1);
        mDesc = getIntent().getStringExtra("extra_photo_desc");
        mPicture.setOnClickListener(this);
        show();
    }

    private void show() {
        mPicture.setImage(mStorages.get(mIndex));
        // A position label built from mIndex + 1 and the count is shown only for more than one
        // image; the description, when there is one, follows it.
        String position = mStorages.size() > 1 ? getString(R.string.label_picture_position, mIndex + 1, mStorages.size()) : "";
        mDescText.setText(mDesc == null ? position : position + mDesc);
    }

    @Override
    public void onClick(View v) {
        // Wraps round: with three images, index 2 goes back to 0.
        mIndex = (mIndex + 1) % mStorages.size();
        show();
    }
}
