/*
 * Loads a picture on a background task: setImage records the requested ContentStorage and queues a
 * task. The task calls fetch to get a file, either local or downloaded into the cache file, and
 * BitmapCache decodes it to fit the adapter's bounds. A listener shows the bitmap only if that
 * storage is still the latest one requested. setImage reads the ImageAdapter's bounds and tag at
 * call time, so configure them first. fetch is static and also serves non-image content.
 */
package com.tencent.snslib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tencent.base.os.Http;
import com.tencent.base.util.FileUtils;
import com.tencent.snslib.cache.mem.BitmapCache;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 在后台加载图片的 ImageView: 有本地文件时读文件, 否则把 URL 的内容下载到缓存文件再读;
 * 图片按 {@link ImageAdapter} 给出的框缩小. 加载失败时保留原来的图
 */
public class AsyncImageView extends ImageView {

    /**
     * 加载的参数: 图片缩小到的框, 加载任务的标签(可用 TaskManager.cancelByTag 一起取消)
     */
    public static class ImageAdapter {
        /**
         * Bound width in pixels; zero or less falls back to the display width when setImage runs.
         */
        private int mBoundWidth;
        private int mBoundHeight;
        /**
         * Copied onto each load task when setImage queues it.
         */
        private String mTaskTag;

        public void setBoundWidth(int width) {
            mBoundWidth = width;
        }

        public void setBoundHeight(int height) {
            mBoundHeight = height;
        }

        public void setTaskTag(String tag) {
            mTaskTag = tag;
        }
    }

    /**
     * One adapter per view, handed out by getAdapter for callers to configure.
     */
    private final ImageAdapter mAdapter = new ImageAdapter();
    /**
     * The storage most recently passed to setImage; the finish listener compares against it by
     * identity to drop stale results.
     */
    private ContentStorage mStorage;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageAdapter getAdapter() {
        return mAdapter;
    }

    public void setImage(String url) {
        // Each call wraps the URL in a new ContentStorage, so a result from an earlier call is
        // never shown after this one, even for the same URL.
        setImage(new ContentStorage(null, url));
    }

    /**
     * 显示一份内容; null 时清空
     */
    public void setImage(final ContentStorage storage) {
        // Recorded before queuing, so a later call replaces it and makes the results of earlier
        // tasks be ignored.
        mStorage = storage;
        if (storage == null) {
            setImageDrawable(null);
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Bounds are captured now, so changing the adapter later does not affect this task.
        final int width = mAdapter.mBoundWidth > 0 ? mAdapter.mBoundWidth : dm.widthPixels;
        final int height = mAdapter.mBoundHeight > 0 ? mAdapter.mBoundHeight : dm.heightPixels;
        AbstractAsyncTask<Bitmap> task = new AbstractAsyncTask<Bitmap>() {
            @Override
            protected Bitmap run() {
                File file = fetch(getContext(), storage);
                // The decode is skipped when fetch found nothing; BitmapCache scales the image to
                // fit within width by height.
                Bitmap bitmap = file == null ? null : BitmapCache.loadBitmap(file.getAbsolutePath(), file, width, height,
                        BitmapUtil.ResizeMode.Fit);
                if (bitmap == null) {
                    onTaskFailed(null, new TaskException(-1, "cannot load image"));
                }
                return bitmap;
            }
        };
        task.setTag(mAdapter.mTaskTag);
        task.addTaskListener(new TaskListener<Bitmap>() {
            public void onTaskStart() {
            }

            public void onTaskProgressUpdated(int total, int current) {
            }

            public void onTaskFinished(Bitmap bitmap) {
                // 只显示最后一次设置的内容
                if (storage == mStorage) {
                    setImageBitmap(bitmap);
                }
            }

            public void onTaskCancelled(Bitmap result) {
            }

            public void onTaskFailed(Bitmap result, TaskException e) {
            }
        });
        TaskManager.queue(task);
    }

    /**
     * 在后台线程调用(可能要下载); 也用于图片以外的内容, 如语音
     * @return 内容所在的文件: 本地文件, 或下载好的缓存文件; 都没有时为 null
     */
    public static File fetch(Context context, ContentStorage storage) {
        // A local path that exists as a regular file wins and is returned without any download.
        File local = storage.getLocalFile();
        if (local != null && local.isFile()) {
            return local;
        }
        // A null cache file means there is nowhere to store the content; an existing cache file is
        // reused as already fetched.
        File file = storage.getCacheFile();
        if (file == null || file.isFile()) {
            return file;
        }
        // Content goes to a .part sibling first and is renamed to the cache name only on success,
        // so a partly written file never passes the isFile check above.
        File part = new File(file.getPath() + ".part");
        Uri uri = Uri.parse(storage.url);
        boolean fetched;
        // http and https go through Http.download; any other scheme, such as content or file, is
        // read through the ContentResolver.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            fetched = Http.isSuccess(Http.download(storage.url, part));
        } else {
            OutputStream out = null;
            try {
                out = new FileOutputStream(part);
                FileUtils.copy(context.getContentResolver().openInputStream(uri), out);
                fetched = true;
            } catch (IOException e) {
                TSLog.d("Failed to load image %s: %s", storage.url, e);
                fetched = false;
            } finally {
                StreamUtil.closeStream(out);
            }
        }
        // A failed rename also counts as failure: the part file is deleted and null is returned.
        if (fetched && part.renameTo(file)) {
            return file;
        }
        part.delete();
        return null;
    }
}
