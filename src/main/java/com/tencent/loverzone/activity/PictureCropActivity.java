/*
 * Crops an image to a centered rectangle of a requested aspect ratio and returns it as a file.
 * onCreate loads the IMAGE_FILE bitmap scaled to fit MAX_SIZE, cuts out the largest centered
 * region with that ratio and shows it. The navigation bar's right button then saves it to a
 * temporary JPEG and finishes.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.loverzone.R;
import com.tencent.snslib.cache.storage.TempStorage;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.view.NavBar;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 把 IMAGE_FILE 的图片从中间裁成 extra_aspect_ratio (宽 / 高) 的比例, 完成时以 EXTRA_FILE_RESULT 交回裁好的文件
 */
@ContentView(R.layout.picture_edit)
public class PictureCropActivity extends RoboActivity implements View.OnClickListener {

    /** 读入的图片最长的边 */
    private static final int MAX_SIZE = 1280;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.img_picture)
    private ImageView mPicture;

    /**
     * Cropped bitmap made in onCreate and written out by onClick.
     */
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("EXTRA_SET_CROP_FULLSCREEN", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mNavBar.setupFromActivity(this);
        mNavBar.getRightBtn().setOnClickListener(this);

        File file = (File) getIntent().getSerializableExtra("IMAGE_FILE");
        Bitmap bitmap = BitmapUtil.loadBitmap(file.getName(), file, MAX_SIZE, MAX_SIZE, BitmapUtil.ResizeMode.Fit);
        // A null result means the file could not be decoded; the screen closes without setting a
        // result.
        if (bitmap == null) {
            Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // With no extra, the ratio defaults to the bitmap's own, and the crop below keeps the
        // whole image.
        float ratio = getIntent().getFloatExtra("extra_aspect_ratio", (float) bitmap.getWidth() / bitmap.getHeight());
        // Takes the widest region of that ratio that fits. Example: a 1280x960 bitmap with ratio
        // 1.0 gives width min(1280, 960) = 960 and height min(960, 1280) = 960, so the crop starts
        // at x = (1280 - 960) / 2 = 160 and y = 0.
        int width = Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * ratio));
        int height = Math.min(bitmap.getHeight(), Math.round(bitmap.getWidth() / ratio));
        mCropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                width, height);
        mPicture.setImageBitmap(mCropped);
    }

    @Override
    public void onClick(View v) {
        File result = new TempStorage("crop", "jpg").getFile();
        // Saved at quality 90; on failure the toast is shown and the activity still finishes, with
        // no result set.
        if (BitmapUtil.storeBitmapToFile(mCropped, result, 90)) {
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", result));
        } else {
            Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
