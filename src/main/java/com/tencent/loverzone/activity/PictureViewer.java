package com.tencent.loverzone.activity;

import android.os.Bundle;

import com.tencent.loverzone.R;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.view.AsyncImageView;
import com.tencent.snslib.view.SafeBitmapDrawable;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 全屏看一张图: extra_storage 的本地文件, 没有时是它的网络地址
 */
@ContentView(R.layout.picture_viewer)
public class PictureViewer extends RoboActivity {

    @InjectView(R.id.img_picture)
    private AsyncImageView mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentStorage storage = (ContentStorage) getIntent().getSerializableExtra("extra_storage");
        if (!Checker.isEmpty(storage.localPath)) {
            SafeBitmapDrawable.SafeBitmapDrawableFactory factory = new SafeBitmapDrawable.SafeBitmapDrawableFactory();
            factory.setFile(new File(storage.localPath));
            mPicture.setImageDrawable(factory.create());
        } else {
            mPicture.setImage(storage.url);
        }
    }
}
