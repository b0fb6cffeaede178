/*
 * Image file helpers built on BitmapFactory. Decoding only the bounds gives an image's type and
 * size without loading pixels, and loadBitmap uses that size to decode with downsampling and then
 * scale exactly. Other methods encode JPEG, resolve a media Uri to a file and convert camera NV21
 * frames. rotate and mirror share one matrix transform that always returns a new ARGB_8888 bitmap.
 */
package com.tencent.snslib.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.snslib.statistics.TSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: 图片文件的类型和尺寸, 缩小载入, 存为 JPEG
 */
public final class BitmapUtil {

    /** 缩放方式 */
    public enum ResizeMode {
        /** 保持比例放进给定的框里, 不放大 */
        Fit
    }

    /** 宽高 */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private BitmapUtil() {
    }

    private static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read: decodeFile returns null but fills outWidth, outHeight and
        // outMimeType. These stay -1 and null when the file is not a decodable image.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        return opts;
    }

    /**
     * @return 按文件内容得出的 MIME 类型, 如 "image/jpeg"; 不是图片时为 null
     */
    public static String getMimeType(File file) {
        return decodeBounds(file).outMimeType;
    }

    /**
     * @return 图片的宽高, 不是图片时为 -1
     */
    public static Size getImageSizeFromFile(File file) {
        BitmapFactory.Options opts = decodeBounds(file);
        return new Size(opts.outWidth, opts.outHeight);
    }

    /**
     * 载入图片并按 mode 缩小到 maxWidth x maxHeight 之内
     * @param name 图片的名字, 用于日志
     * @return 载入失败(不是图片, 内存不够)时为 null
     */
    public static Bitmap loadBitmap(String name, File file, int maxWidth, int maxHeight, ResizeMode mode) {
        BitmapFactory.Options opts = decodeBounds(file);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            TSLog.w("not a picture: %s", name);
            return null;
        }
        // Scale never exceeds 1, so small images are not enlarged. Example: 4000x3000 into
        // 1000x1000 gives min(1, min(0.25, 0.333)) = 0.25.
        float scale = Math.min(1f, Math.min((float) maxWidth / opts.outWidth, (float) maxHeight / opts.outHeight));
        opts.inJustDecodeBounds = false;
        // 先以 2 的幂次缩小解码, 省内存; 再精确缩放
        opts.inSampleSize = 1;
        // Doubles the sample size while one more halving would still stay at or above the target
        // in both dimensions (integer division on the left). For 4000x3000 at scale 0.25:
        // 2000>=1000 and 1500>=750 gives 2; 1000>=1000 and 750>=750 gives 4; 500<1000 stops at 4.
        while (opts.outWidth / (opts.inSampleSize * 2) >= opts.outWidth * scale
                && opts.outHeight / (opts.inSampleSize * 2) >= opts.outHeight * scale) {
            opts.inSampleSize *= 2;
        }
        // The target is computed from the original size, with at least 1 pixel per side; the
        // example above gives 1000x750.
        int width = Math.max(1, Math.round(opts.outWidth * scale));
        int height = Math.max(1, Math.round(opts.outHeight * scale));
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            // A sampled decode that already matches the target, such as 1000x750 at sample 4, is
            // returned without another copy; a null decode is passed through.
            if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
                return bitmap;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can return the same object, which must not be recycled then.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            TSLog.w("out of memory loading %s", name);
            return null;
        }
    }

    /**
     * 把图片以 JPEG 存入文件
     * @param quality 0 - 100
     * @return 是否存好
     */
    public static boolean storeBitmapToFile(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            // FileOutputStream throws FileNotFoundException, an IOException, when the file cannot
            // be opened for writing.
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            TSLog.w("store bitmap to %s failed", file, e);
            return false;
        } finally {
            // Runs on every path, including when out is still null.
            StreamUtil.closeStream(out);
        }
    }

    /**
     * @return 图片的 JPEG 数据
     */
    public static byte[] storeBitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap loadBitmapFromResources(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * @return 文件是能解码的图片
     */
    public static boolean isValidImageFile(File file) {
        return getMimeType(file) != null;
    }

    /**
     * @return 相册交回的 Uri 指向的文件; 查不到时为 null
     */
    public static File getRealPathFromUri(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the query finds no row or the DATA column is null; the cursor is closed in
            // every case.
            return cursor.moveToFirst() && !cursor.isNull(0) ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return width x height 的 ARGB_8888 图所占的字节数
     */
    public static long estimateBitmapMemorySize(int width, int height) {
        // The value is widened to long before multiplying so large sizes do not overflow int.
        // Example: 30000x20000x4 = 2,400,000,000, which is above Integer.MAX_VALUE.
        return (long) width * height * 4;
    }

    /**
     * 把相机的预览帧 (NV21) 解成图片
     */
    public static Bitmap decodeYUV(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            // NV21 stores a width*height luma plane, then one interleaved chroma row for every two
            // image rows. row >> 1 maps rows 0 and 1 to the same chroma row.
            int uv = width * height + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = 1192 * Math.max(0, (data[row * width + col] & 0xff) - 16);
                // col & ~1 rounds down to an even column, so one V/U pair at uv+even and uv+even+1
                // serves two neighbouring pixels, with V first.
                int v = (data[uv + (col & ~1)] & 0xff) - 128;
                int u = (data[uv + (col & ~1) + 1] & 0xff) - 128;
                // The products are fixed-point values that channel() shifts and clamps; alpha is
                // forced opaque.
                argb[row * width + col] = 0xff000000 | channel(y + 1634 * v) << 16
                        | channel(y - 833 * v - 400 * u) << 8 | channel(y + 2066 * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int channel(int value) {
        // Shifts right by 10 and clamps to 0..255. Example: 300000 >> 10 = 292, clamped to 255;
        // negative values become 0.
        return Math.max(0, Math.min(255, value >> 10));
    }

    /**
     * @param degrees 顺时针旋转的角度
     * @return 转过的新图
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return transform(bitmap, matrix);
    }

    /**
     * @param horizontal true 为左右翻转, false 为上下翻转
     * @return 翻转的新图
     */
    public static Bitmap mirror(Bitmap bitmap, boolean horizontal) {
        Matrix matrix = new Matrix();
        // Scaling by -1 flips one axis around the origin, which moves the image into negative
        // coordinates; transform() then shifts it back.
        matrix.setScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        // Translating by the mapped rect's top-left moves the image back to the origin. Example:
        // rotating a 100x50 image by 90 maps it to left -50, top 0, width 50, height 100, so it is
        // shifted right by 50 into a 50x100 bitmap.
        matrix.postTranslate(-bounds.left, -bounds.top);
        // Sized from the mapped bounds, so angles that are not multiples of 90 get a larger canvas
        // whose corners stay transparent.
        Bitmap result = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()),
                Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, null);
        return result;
    }
}
