/*
 * Shows one grid cell per image folder, with the folder name, its image count and a cover taken
 * from the folder's first image. getView reuses recycled cells through a ViewHolder kept in each
 * view's tag, so the child views are looked up only once per inflated cell. The cover is loaded
 * from that image's path and thumbnail path through a BitmapManager that the adapter owns.
 */
package com.albevel.app.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.UploadImageFolder;
import com.albevel.app.util.BitmapManager;

import java.util.ArrayList;

public class AlbumFolderAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<UploadImageFolder> folders;
    private BitmapManager manager;
    /**
     * The caller's list is kept by reference and must be non-null, because getCount calls size()
     * on it directly.
     */
    public AlbumFolderAdapter(Context context,ArrayList<UploadImageFolder> folders){
        this.inflater=LayoutInflater.from(context);
        this.folders=folders;
        this.manager=new BitmapManager();
    }
    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view is inflated only when the grid has none to recycle, and its holder is stored in
        // the tag so later binds skip findViewById.
        if(view==null){
            view=inflater.inflate(R.layout.griditem_upload_folder,viewGroup,false);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        UploadImageFolder folder=folders.get(i);
        // When the image list is null nothing is rebound, so a recycled cell keeps the previous
        // folder's name, count and cover. A non-null list must hold at least one image, or get(0)
        // throws.
        if(folder.getImageList()!=null){
            UploadImage image=folder.getImageList().get(0);
            String imagePath=image.getImagePath();
            holder.folderName.setText(folder.getFolderName());
            holder.fileNum.setText(""+folder.getCount());
            holder.cover.setTag(imagePath);
            manager.loadLocalBitmap(imagePath,image.getThumbnailPath(), holder.cover);
        }
        return view;
    }
    /**
     * Caches the four child views of one folder cell, found once when that cell is inflated.
     */
    private class ViewHolder{
        public ImageView imageBg;
        public ImageView cover;
        public TextView folderName;
        public TextView fileNum;

        public ViewHolder(View view){
            imageBg=(ImageView)view.findViewById(R.id.id_Folder_Bg);
            cover=(ImageView)view.findViewById(R.id.id_Folder_Image);
            folderName=(TextView)view.findViewById(R.id.id_Folder_Name);
            fileNum=(TextView)view.findViewById(R.id.id_Folder_Num);
        }
    }
}
