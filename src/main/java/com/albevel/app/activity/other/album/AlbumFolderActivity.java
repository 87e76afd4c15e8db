/*
 * Lets the user pick an album folder from a grid, then hands over to AlbumImagesActivity to pick
 * images in it. A background thread scans the folders and posts them to a main-thread Handler that
 * fills the grid's list. The current selection and the maximum count arrive in the Intent and are
 * passed on with each folder tap. They come back through onActivityResult, where a type code
 * decides whether to return the images, quit, or keep the updated selection.
 */
package com.albevel.app.activity.other.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.gridview.AlbumFolderAdapter;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.UploadImageFolder;
import com.albevel.app.util.AlbumHelper;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderActivity extends BaseActivity {
    
    private Context                     mContext;
    private ArrayList<UploadImageFolder> folders;
    private AlbumFolderAdapter               folderAdapter;
    private ArrayList<UploadImage>       images;
    /**
     * Maximum number of images that may be picked; defaults to 6 when the caller sends none.
     */
    private int maxSize;

    /**
     * Runs on the main thread so the list is filled and the adapter refreshed there with what the
     * loader thread found.
     */
    private Handler                     onRefreshGVHandler        = new Handler() {
                                                                      @Override
                                                                      public void handleMessage(Message msg) {
                                                                          folders.addAll((List<UploadImageFolder>) msg.obj);
                                                                          folderAdapter.notifyDataSetChanged();
                                                                      };
                                                                  };
    
    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        this.setContentView(R.layout.activity_upload_folder);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one used when a folder is opened in FolderItemClickListener.
        if (resultCode == RESULT_OK && requestCode == 2) {
            Intent intent = new Intent();
            // A missing type is read as 1, which closes this screen without setting a result.
            int type = data.getIntExtra("type", 1);
            switch (type) {
            // Type 0 passes the returned images to this activity's caller and closes.
            case 0:
                intent.putExtra("images", data.getSerializableExtra("images"));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 1:
                finish();
                break;
            // Type 2 stays on the folder grid but replaces the held selection with the returned
            // one, so the next folder opened starts from it.
            case 2:
                this.images.clear();
                this.images.addAll((ArrayList<UploadImage>) data.getSerializableExtra("images"));
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initView() {
        mContext = this;
        this.findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        GridView folderGV = (GridView) findViewById(R.id.id_Upload_Folder_GV);
        // The list is created before the adapter and the scan thread, because both use it and the
        // handler appends to it.
        folders = new ArrayList<UploadImageFolder>();

        folderAdapter = new AlbumFolderAdapter(this, folders);
        folderGV.setAdapter(folderAdapter);
        folderGV.setOnItemClickListener(new FolderItemClickListener());
        
        // Folder scanning runs off the main thread; its result goes through the handler, which
        // fills the list on the main thread.
        new Thread() {
            public void run() {
                AlbumHelper albumHelper = AlbumHelper.getHelper();
                albumHelper.init(mContext);
                // The result of getImagesBucketList(false) becomes msg.obj, which the handler
                // casts to List<UploadImageFolder>.
                onRefreshGVHandler.obtainMessage(0, albumHelper.getImagesBucketList(false)).sendToTarget();
            }
        }.start();
        
        Intent data = this.getIntent();
        this.images = new ArrayList<UploadImage>();
        // The images extra must be present, because addAll on null throws NullPointerException.
        // The scan thread may already be running, but it does not touch these fields.
        this.images.addAll((ArrayList<UploadImage>) data.getSerializableExtra("images"));
        this.maxSize = data.getIntExtra("maxSize", 6);
    }
    
    /**
     * Opens the tapped folder with the current selection and limit, and waits for a result under
     * request code 2.
     */
    private class FolderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, AlbumImagesActivity.class);
            UploadImageFolder folderItem = folders.get(position);
            intent.putExtra("folder", folderItem);
            intent.putExtra("images", images);
            intent.putExtra("maxSize", maxSize);
            startActivityForResult(intent, 2);
        }
    }
}
