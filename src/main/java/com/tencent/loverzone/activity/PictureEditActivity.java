/*
 * Obtains one image file and returns it to the caller. onCreate picks one of three starts: show a
 * given PictureFile, launch the camera writing to a new upload file, or launch an image chooser.
 * onActivityResult then resolves the file and calls showPicture, which checks the file and
 * displays it. onClick returns the file, or null from the trash button, as EXTRA_FILE_RESULT.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.loverzone.R;
import com.tencent.snslib.cache.storage.UploadStorage;
import com.tencent.snslib.util.BitmapUtil;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.SafeBitmapDrawable;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 取一张图片: 用相机应用拍 (PictureSource 1) 或从相册选 (0), 显示出来, 完成时以 EXTRA_FILE_RESULT 交回.
 * 看已有的图片时 (PictureFile, ShowTrash) 垃圾桶交回空的结果, 即去掉这张
 */
@ContentView(R.layout.picture_edit)
public class PictureEditActivity extends RoboActivity implements View.OnClickListener {

    private static final int SOURCE_CAMERA = 1;

    private static final int REQUEST_TAKE_PHOTO = 0x100;

    private static final int REQUEST_CHOOSE_PHOTO = 0x101;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.img_picture)
    private ImageView mPicture;

    @InjectView(R.id.btn_trash)
    private Button mTrashBtn;

    /**
     * The image being shown or awaited; set in onCreate for an existing picture or a camera shot,
     * and in onActivityResult for a chosen one.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        mNavBar.getRightBtn().setOnClickListener(this);
        mTrashBtn.setOnClickListener(this);

        mFile = (File) getIntent().getSerializableExtra("PictureFile");
        if (mFile != null) {
            // The trash button is visible only when the caller passes an existing file and asks
            // for it.
            mTrashBtn.setVisibility(getIntent().getBooleanExtra("ShowTrash", false) ? View.VISIBLE : View.GONE);
            showPicture();
        } else if (getIntent().getIntExtra("PictureSource", 0) == SOURCE_CAMERA) {
            // 相机应用把照片直接写进这个文件
            mFile = new UploadStorage("photo", "jpg").getFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            IntentUtil.startActivityWrapper(this, intent, REQUEST_TAKE_PHOTO);
        } else {
            // Any PictureSource other than 1, including a missing extra, opens the gallery
            // chooser.
            IntentUtil.startActivityWrapper(this, IntentUtil.getChooseImageIntent(), REQUEST_CHOOSE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick closes the screen without setting a result.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A camera result needs no data, because the photo is already in the mFile set in
        // onCreate.
        if (requestCode == REQUEST_CHOOSE_PHOTO) {
            // The chosen Uri is mapped to a file path; if that fails, the Uri's own path component
            // is used directly.
            mFile = BitmapUtil.getRealPathFromUri(getContentResolver(), data.getData());
            if (mFile == null) {
                mFile = new File(data.getData().getPath());
            }
        }
        showPicture();
    }

    private void showPicture() {
        // Catches both a camera that left no usable file and a chosen item that is not an image.
        if (!BitmapUtil.isValidImageFile(mFile)) {
            Toast.makeText(this, R.string.msg_illgeal_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SafeBitmapDrawable.SafeBitmapDrawableFactory factory = new SafeBitmapDrawable.SafeBitmapDrawableFactory();
        factory.setFile(mFile);
        mPicture.setImageDrawable(factory.create());
    }

    @Override
    public void onClick(View v) {
        // 垃圾桶交回空的结果; 调用方按 getExtras() 读, 所以结果总带着这一项
        File result = v == mTrashBtn ? null : mFile;
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", result));
        finish();
    }
}
