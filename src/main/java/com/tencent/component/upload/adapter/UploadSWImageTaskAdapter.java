/*
 * Prepares an image for upload and describes it to the upload service, building on the base task
 * adapter. start() picks the file to send. A small enough GIF goes as is. Any other image is
 * decoded, re-encoded into a cached copy with some EXIF tags carried over, and its pixel size is
 * recorded. getUploadFile() returns the chosen file, so getPackDescData() gives a usable path in
 * the SWUploadPicReq only after start() has run. getSucceedResult() unpacks a server reply into
 * SWUploadPicRsp.
 */
package com.tencent.component.upload.adapter;

import SWU.SWUploadPicReq;
import SWU.SWUploadPicRsp;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import com.qq.taf.jce.JceInputStream;
import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.component.upload.UploadService;
import com.tencent.snslib.util.BitmapUtil;

import java.io.File;

public class UploadSWImageTaskAdapter extends UploadBaseTaskAdapter {

    /**
     * The setters fill these request fields; unset strings go out empty and unset numbers as 0.
     */
    private String title = "";
    private String description = "";
    private String albumId = "";
    private int useType = 0;
    private long batchId = 0;
    private String filePath;
    private int index;
    private File newUploadFile = null;
    /**
     * This is the pixel size sent in the request. start() sets it, and it stays 0 when decoding
     * fails.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private boolean autoRotate = true;

    /**
     * getUploadFile() here is the overridden one that returns the file chosen by start(); before
     * start() it is null, and getAbsolutePath() throws a NullPointerException.
     */
    @Override
    protected byte[] getPackDescData() {
        SWUploadPicReq body = new SWUploadPicReq();

        body.setSPicTitle(title);
        body.setSPicDesc(description);
        body.setSAlbumID(albumId);
        body.setIBatchID(batchId);
        body.setSPicPath(getUploadFile().getAbsolutePath());
        body.setIPicWidth(imageWidth);
        body.setIPicHight(imageHeight);
        // The file type is always 0 for images, and the client IP field is sent empty.
        body.setEFileType(0);
        body.setEUseType(useType);
        body.setSClientip("");

        return pack("SWUploadPicReq", body);
    }

    @Override
    protected int getFileType() {
        return 0;
    }

    @Override
    protected int getUploadType() {
        return 6;
    }

    /**
     * The cast is unchecked, so a caller expecting anything other than SWUploadPicRsp fails with a
     * ClassCastException where it uses the result.
     */
    @Override
    protected <T> T getSucceedResult(byte[] pack) {
        SWUploadPicRsp result = new SWUploadPicRsp();
        result.readFrom(new JceInputStream(pack));
        return (T) result;
    }

    /**
     * The id is the current time in milliseconds, so two calls in the same millisecond return the
     * same id.
     */
    public static long makeBatchId() {
        return System.currentTimeMillis();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public void setBatchId(long id) {
        this.batchId = id;
    }
    
    public long getBatchId(){
    	return batchId;
    }
    
    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    private static final String TMP_EXT = ".qtmp";

    private static final String UPLOAD_CACHE = "tencent/component/uploader";

    /**
     * Once newUploadFile is set, later calls do nothing, so the work runs at most once per
     * adapter.
     */
    @Override
    public void start() {

        if (newUploadFile == null) {
            File file = super.getUploadFile();
            if ("image/gif".equalsIgnoreCase(BitmapUtil.getMimeType(file))) {
                // 如果是gif，需要判断在大小范围内，而且如果网络状况允许的话则直接上传原图
                int networkType = NetworkState.getInstance().getNetworkType();
                // The size limits depend on network type: type 1 allows under 5 MiB, type 2 under
                // 2 MiB and type 3 under 800 KiB. Any other type, or a larger GIF, falls through
                // to re-encoding; for example, a 3 MiB GIF is sent raw on type 1 but re-encoded on
                // type 2.
                if ((networkType == 1 && file.length() < 5 * 1024 * 1024)
                        || (networkType == 3 && file.length() < 800 * 1024)
                        || (networkType == 2 && file.length() < 2 * 1024 * 1024)) {
                    // Returning here keeps the original file as the upload file and skips the
                    // cache copy.
                    newUploadFile = super.getUploadFile();
                    BitmapUtil.Size size = BitmapUtil.getImageSizeFromFile(newUploadFile);
                    imageWidth = size.width;
                    imageHeight = size.height;
                    return;
                }
            }

            final String filePath = file.getAbsolutePath();

            StringBuilder bud = new StringBuilder();
            // The cache folder sits on external storage when it is mounted, otherwise under the
            // app's cache directory; both use the same relative folder.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                bud.append(Environment.getExternalStorageDirectory());
            } else {
                bud.append(UploadService.getInstance().getContext().getCacheDir().getAbsolutePath());
            }
            bud.append(File.separator).append(UPLOAD_CACHE);
            File parent = new File(bud.toString());
            // The directories are created before the cache file name is appended to the same
            // builder.
            if (!parent.exists())
                parent.mkdirs();

            // The cache name is the MD5 of the source's absolute path, modification time and length
            // plus ".qtmp". A file saved again at the same path maps to a new cache file.
            bud.append(File.separator).append(getMd5((filePath + file.lastModified() + file.length()).getBytes()))
                    .append(TMP_EXT);
            this.newUploadFile = new File(bud.toString());

            // An existing cache file is reused without re-encoding.
            if (newUploadFile.exists()) {
                BitmapUtil.Size size = BitmapUtil.getImageSizeFromFile(newUploadFile);
                imageWidth = size.width;
                imageHeight = size.height;
                return;
            }

            final int SAVE_W = 800;
            final int SAVE_H = 9000;
            // Decoding is bounded to fit 800 by 9000 pixels, and the decoded bitmap's size, not
            // the source's, becomes the reported width and height.
            Bitmap bitmap = BitmapUtil.loadBitmap(filePath, file, SAVE_W, SAVE_H, BitmapUtil.ResizeMode.Fit);
            if (bitmap != null) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                // Quality is 90 on network type 1 and 50 on every other type.
                int quality = 50;
                NetworkState.getInstance().isNetworkConnected();
                if (NetworkState.getInstance().getNetworkType() == 1)
                    quality = 90;
                BitmapUtil.storeBitmapToFile(bitmap, newUploadFile, quality);

                // EXIF data does not survive re-encoding the bitmap, so selected tags are copied
                // from the source file into the cache copy.
                if (newUploadFile != null && newUploadFile != super.getUploadFile()) {
                    try {

                        // Any failure reading or writing EXIF is only printed, and the re-encoded
                        // file is still uploaded.
                        ExifInterface srcExif = new ExifInterface(super.getUploadFile().getAbsolutePath());
                        ExifInterface destExif = new ExifInterface(newUploadFile.getAbsolutePath());

                        String tmp = srcExif.getAttribute(ExifInterface.TAG_MAKE);
                        // Tags missing from the source are written as empty strings.
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_MAKE, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_MODEL);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_MODEL, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_FLASH);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_FLASH, tmp);

                        // Width and length are written from the decoded bitmap, so they match the
                        // re-encoded pixels rather than the source.
                        tmp = srcExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                        destExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(imageWidth));

                        tmp = srcExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        destExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(imageHeight));

                        tmp = srcExif.getAttribute(ExifInterface.TAG_DATETIME);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_DATETIME, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, tmp);

                        tmp = srcExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
                        if (tmp == null)
                            tmp = "";
                        destExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, tmp);

                        // This writes the collected tags back into the cache file.
                        destExif.saveAttributes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // If decoding fails, the original file is uploaded and the width and height stay
                // 0.
                newUploadFile = super.getUploadFile();
            }
        }
    }

    private BitmapUtil.Size getNewSize(int orgWidth, int orgHeight, int maxWidth, int maxHeight) {
        float scalex = (float) maxWidth / orgWidth;
        float scaley = (float) maxHeight / orgHeight;
        float scaleimg = Math.min(scalex, scaley);
        if (scaleimg < 1.0) {
            return new BitmapUtil.Size((int) (orgWidth * scaleimg), (int) (orgHeight * scaleimg));
        } else
            return new BitmapUtil.Size(orgWidth, orgHeight);
    }

    @Override
    public void stop() {
    }

    /**
     * This returns null until start() has chosen a file.
     */
    @Override
    public File getUploadFile() {
        return newUploadFile;
    }

    /**
     * Image uploads send no control data.
     */
    @Override
    public byte[] getControlData() {
        return new byte[0];
    }
}
