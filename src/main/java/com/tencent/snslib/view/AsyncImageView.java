package com.tencent.snslib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程加载网络图片的 ImageView; 加载失败时保留原来的图
 */
public class AsyncImageView extends ImageView {

    private String mUrl;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(final String url) {
        mUrl = url;
        new Thread("AsyncImageView") {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // 只显示最后一次设置的地址
                            if (url.equals(mUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private static Bitmap load(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            TSLog.d("Failed to load image %s: %s", url, e);
            return null;
        } finally {
            StreamUtil.closeStream(in);
        }
    }
}
