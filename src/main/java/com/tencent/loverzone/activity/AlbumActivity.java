/*
 * Shows the album passed in the intent at once, then always fetches a fresh one with
 * GetAlbumInfoTask and replaces the grid contents when it arrives. Tapping opens PictureViewer
 * over the whole list at the tapped index; the context menu deletes one photo through a CGI
 * request, then reloads the album and remembers that something changed. finish() turns that flag
 * into the result, so every way of closing reports it.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Album;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.loverzone.wns.GetAlbumInfoTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.view.AsyncImageView;
import com.tencent.snslib.view.NavBar;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 两人的相册: 所有记录里的图片, 点一张全屏看, 长按可删掉它(从所在的记录里). 关闭时以
 * extra_album_changed 告诉是否删过图片
 */
@ContentView(R.layout.album)
public class AlbumActivity extends RoboActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.grid_photos)
    private GridView mGrid;

    private ArrayAdapter<Album.Photo> mAdapter;
    /**
     * Set only after a deletion succeeds on the server and never reset, so one deletion marks the
     * whole visit.
     */
    private boolean mChanged;

    /**
     * One listener shared by every load, so the first load and the reloads after deletions all
     * refill the grid the same way.
     */
    private final TaskListener<Album> mAlbumListener = new TaskListener<Album>() {
        public void onTaskStart() {
        }

        public void onTaskProgressUpdated(int total, int current) {
        }

        public void onTaskFinished(Album album) {
            showAlbum(album);
        }

        public void onTaskCancelled(Album result) {
        }

        public void onTaskFailed(Album result, TaskException e) {
            Toast.makeText(AlbumActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        final int size = getResources().getDimensionPixelSize(R.dimen.photo_group_item_size);
        // Resource id 0 is never inflated because getView is overridden; each cell is a square
        // AsyncImageView sized from photo_group_item_size, with its image bounds set to the same
        // size.
        mAdapter = new ArrayAdapter<Album.Photo>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AsyncImageView view = new AsyncImageView(AlbumActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.getAdapter().setBoundWidth(size);
                view.getAdapter().setBoundHeight(size);
                view.setImage(getItem(position).url);
                return view;
            }
        };
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        registerForContextMenu(mGrid);
        // A copy from the caller lets the grid fill before the network answers; loadAlbum runs
        // either way.
        Album album = (Album) getIntent().getSerializableExtra("extra_album_info");
        if (album != null) {
            showAlbum(album);
        }
        loadAlbum();
    }

    private void loadAlbum() {
        GetAlbumInfoTask task = new GetAlbumInfoTask();
        task.addTaskListener(mAlbumListener);
        WnsDelegate.execute(task);
    }

    private void showAlbum(Album album) {
        mNavBar.setTitle(getString(R.string.photo_count, album.total));
        // Cleared before adding, so each load replaces the grid instead of appending to it.
        mAdapter.clear();
        mAdapter.addAll(album.photos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<ContentStorage> storages = new ArrayList<ContentStorage>();
        // Every photo, in adapter order, becomes a ContentStorage with a null first argument and
        // the photo's url, so the viewer's index matches the tapped position.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            storages.add(new ContentStorage(null, mAdapter.getItem(i).url));
        }
        startActivity(new Intent(this, PictureViewer.class).putExtra("extra_storage_list", storages)
                .putExtra("extra_image_index", position));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, R.id.menu_delete_photo, Menu.NONE, R.string.label_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The only menu item is delete, so any selection deletes the long-pressed photo, found by
        // the position in the menu info.
        Album.Photo photo = mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        CgiTask<Void> task = new CgiTask<Void>("sweet_album_delphoto");
        // Both the record id and the url are sent to name the photo.
        task.addParam("id", photo.recordId);
        task.addParam("url", photo.url);
        task.addTaskListener(new TaskListener<Void>() {
            public void onTaskStart() {
            }

            public void onTaskProgressUpdated(int total, int current) {
            }

            public void onTaskFinished(Void result) {
                // Flag first, then reload, so the grid shows the server's state after the
                // deletion.
                mChanged = true;
                loadAlbum();
            }

            public void onTaskCancelled(Void result) {
            }

            public void onTaskFailed(Void result, TaskException e) {
                Toast.makeText(AlbumActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        WnsDelegate.execute(task);
        return true;
    }

    @Override
    public void finish() {
        // finish() also runs for back presses, so the result is set on every close.
        setResult(RESULT_OK, new Intent().putExtra("extra_album_changed", mChanged));
        super.finish();
    }
}
