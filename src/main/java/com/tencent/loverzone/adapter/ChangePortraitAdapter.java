/*
 * Context-menu helper for the photo wall, driven by a host activity that forwards
 * onCreateContextMenu, onContextItemSelected and onActivityResult to it. Taking or choosing a
 * photo opens PictureEditActivity for a result, and the returned file is uploaded through
 * UploadImageTask to sweet_photowall_set. Deleting runs sweet_photowall_del directly. Each task
 * gets a PhotoWallListener that writes the outcome into the cached MainPageStatus, followed by the
 * caller's listener.
 */
package com.tencent.loverzone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tencent.loverzone.R;
import com.tencent.loverzone.activity.PictureEditActivity;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.loverzone.wns.UploadImageTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import java.io.File;

/**
 * 照片墙的菜单: 拍照或从相册选一张换上(上传后交给后台), 或删掉照片墙. 改好后先更新缓存的主页面状态,
 * 再告诉界面的监听
 */
public class ChangePortraitAdapter {

    /**
     * Request codes for the two PictureEditActivity launches; onActivityResult ignores any other
     * code, so the host can forward all of its results here.
     */
    private static final int REQUEST_CAMERA = 0x201;
    private static final int REQUEST_GALLERY = 0x202;

    private final Activity mActivity;
    private final TaskListener<ContentStorage> mDeleteListener;
    private final TaskListener<ContentStorage> mUploadListener;

    public ChangePortraitAdapter(Activity activity, TaskListener<ContentStorage> deleteListener,
            TaskListener<ContentStorage> uploadListener) {
        mActivity = activity;
        mDeleteListener = deleteListener;
        mUploadListener = uploadListener;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, R.id.menu_portrait_camera, Menu.NONE, R.string.label_take_photo);
        menu.add(Menu.NONE, R.id.menu_portrait_gallery, Menu.NONE, R.string.label_choose_photo);
        // Delete is offered only while the cached status has a photo wall.
        if (MainPageStatus.loadCachedMainPageStatus().photoWall != null) {
            menu.add(Menu.NONE, R.id.menu_portrait_delete, Menu.NONE, R.string.label_delete);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_portrait_camera:
                mActivity.startActivityForResult(new Intent(mActivity, PictureEditActivity.class)
                        .putExtra("PictureSource", 1), REQUEST_CAMERA);
                return true;
            case R.id.menu_portrait_gallery:
                mActivity.startActivityForResult(new Intent(mActivity, PictureEditActivity.class)
                        .putExtra("PictureSource", 0), REQUEST_GALLERY);
                return true;
            case R.id.menu_portrait_delete:
                CgiTask<ContentStorage> task = new CgiTask<ContentStorage>("sweet_photowall_del");
                // Registered before mDeleteListener, so the cache is already cleared when the
                // caller reacts.
                task.addTaskListener(new PhotoWallListener(false));
                task.addTaskListener(mDeleteListener);
                WnsDelegate.execute(task);
                return true;
            default:
                return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        // PictureEditActivity is opened here without an existing file, so its trash button stays
        // hidden and an OK result carries a file.
        File file = (File) data.getSerializableExtra("EXTRA_FILE_RESULT");
        // The storage holds only the local path; the url comes back in the upload result.
        UploadImageTask task = new UploadImageTask("sweet_photowall_set", new ContentStorage(file.getPath(), null));
        task.addTaskListener(new PhotoWallListener(true));
        task.addTaskListener(mUploadListener);
        WnsDelegate.execute(task);
    }

    /** 改好后把新的照片墙(删掉时为 null)存入缓存的主页面状态 */
    private static class PhotoWallListener implements TaskListener<ContentStorage> {
        /**
         * True for the upload task, false for the delete task.
         */
        private final boolean mUploaded;

        PhotoWallListener(boolean uploaded) {
            mUploaded = uploaded;
        }

        public void onTaskStart() {
        }

        public void onTaskProgressUpdated(int total, int current) {
        }

        public void onTaskFinished(ContentStorage result) {
            MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
            // An upload keeps only the returned url, with no local path; a delete clears the wall
            // whatever the result holds.
            status.photoWall = mUploaded ? new ContentStorage(null, result.url) : null;
            MainPageStatus.saveCachedMainPageStatus(status);
        }

        public void onTaskCancelled(ContentStorage result) {
        }

        public void onTaskFailed(ContentStorage result, TaskException e) {
        }
    }
}
