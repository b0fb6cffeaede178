/*
 * A BitmapDrawable bound to the Configuration resources, plus a factory that decodes a file to fit
 * a box, which defaults to the screen size. Before decoding, the factory asks BitmapCache to make
 * room for a bitmap of that size and returns null if it cannot.
 */
package com.tencent.snslib.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.util.BitmapUtil;

import java.io.File;

/**
 * 不会因图片过大而耗尽内存的图片 Drawable: 按屏幕大小缩小读入
 */
public class SafeBitmapDrawable extends BitmapDrawable {

    public SafeBitmapDrawable(Bitmap bitmap) {
        // Takes its Resources from Configuration, so no Context is needed to build it.
        super(Configuration.getResources(), bitmap);
    }

    public static class SafeBitmapDrawableFactory {

        /**
         * Must be set before create, which reads its path without a null check.
         */
        private File mFile;
        private int mWidth;
        private int mHeight;

        public void setFile(File file) {
            mFile = file;
        }

        /**
         * @param width 图片缩小到的宽, 0 为屏幕宽
         */
        public void setWidth(int width) {
            mWidth = width;
        }

        /**
         * @param height 图片缩小到的高, 0 为屏幕高
         */
        public void setHeight(int height) {
            mHeight = height;
        }

        /**
         * @return 图片; 读不出时为 null
         */
        public Drawable create() {
            DisplayMetrics dm = Configuration.getResources().getDisplayMetrics();
            int width = mWidth > 0 ? mWidth : dm.widthPixels;
            int height = mHeight > 0 ? mHeight : dm.heightPixels;
            // If memory cannot be prepared for a width by height bitmap, no decode is tried.
            if (!BitmapCache.prepareMemoryBeforeLoadBitmap(width, height)) {
                return null;
            }
            // Fit keeps the picture inside the box; a null decode result gives a null drawable.
            Bitmap bitmap = BitmapCache.loadBitmap(mFile.getAbsolutePath(), mFile, width, height,
                    BitmapUtil.ResizeMode.Fit);
            return bitmap == null ? null : new SafeBitmapDrawable(bitmap);
        }
    }
}
