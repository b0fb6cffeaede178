/*
 * Decodes GIF files into animated Drawables with android.graphics.Movie and caches one Drawable
 * per file path in a static map guarded by the class lock. Every caller asking for that path gets
 * the same Drawable instance until clearCache empties the map. Each Drawable picks its frame from
 * the uptime clock on every draw and then invalidates itself, so it keeps animating while drawn.
 */
package com.tencent.snslib.view.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放 GIF 动画的 Drawable, 按文件缓存; 界面关闭时以 clearCache 释放
 */
public final class GifDrawableFactory {

    /**
     * Keyed by file path; entries hold the decoded Movie until clearCache.
     */
    private static final Map<String, Drawable> CACHE = new HashMap<String, Drawable>();

    private GifDrawableFactory() {
    }

    /**
     * @return 文件的动画; 不是 GIF 时为 null
     */
    public static synchronized Drawable getDrawable(File file) {
        Drawable drawable = CACHE.get(file.getPath());
        if (drawable == null) {
            Movie movie = Movie.decodeFile(file.getPath());
            // A failed decode or a non-positive duration returns null and caches nothing, so the
            // file is decoded again on the next request.
            if (movie == null || movie.duration() <= 0) {
                return null;
            }
            drawable = new MovieDrawable(movie);
            CACHE.put(file.getPath(), drawable);
        }
        return drawable;
    }

    public static synchronized void clearCache() {
        CACHE.clear();
    }

    /** 按时间画出动画的当前帧, 并一直重画 */
    private static class MovieDrawable extends Drawable {
        private final Movie mMovie;

        MovieDrawable(Movie movie) {
            mMovie = movie;
        }

        @Override
        public void draw(Canvas canvas) {
            // Frame time wraps with the uptime clock; e.g. duration 1200 ms at uptime 5000 shows
            // the frame at 200 ms. The duration check at creation keeps this modulo from dividing
            // by zero.
            mMovie.setTime((int) (SystemClock.uptimeMillis() % mMovie.duration()));
            canvas.save();
            // Scales so the movie's natural size fills the bounds, with width and height scaled
            // independently.
            canvas.scale((float) getBounds().width() / mMovie.width(), (float) getBounds().height() / mMovie.height());
            mMovie.draw(canvas, getBounds().left, getBounds().top);
            canvas.restore();
            // Asking for a redraw from inside draw keeps the animation running.
            invalidateSelf();
        }

        @Override
        public int getIntrinsicWidth() {
            return mMovie.width();
        }

        @Override
        public int getIntrinsicHeight() {
            return mMovie.height();
        }

        /**
         * Alpha and color filters have no effect on this drawable.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent, since frames may have transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
