/*
 * Shows a bottom-anchored PopupWindow with camera, album and cancel buttons and routes each click.
 * The camera button is forwarded to a CameraOnClickListener that the caller registers. The album
 * button copies the current upload selection into the selection list and opens the album folder
 * activity, and cancel only closes the popup. Every click ends by dismissing the popup.
 */
package com.albevel.app.api.popup_window;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.albevel.app.R;
import com.albevel.app.activity.other.album.AlbumFolderActivity;
import com.albevel.app.util.SelectImageUtil;

public class PhotoSelectPW implements View.OnClickListener {
    public static final int CAMERA_ACTION_CODE = 0x01;

    private Context mContext;
    private View parentView;
    private LinearLayout popLayout;
    private PopupWindow pop;

    /**
     * Optional; when none is set, the camera button only closes the popup.
     */
    private CameraOnClickListener mCanmeraOnClickListener;
    private AlbumOnClickListener mAlbumOnClickListener;
    private LayoutInflater inflater;

    public void setCanmeraOnClickListener(CameraOnClickListener mCanmeraOnClickListener) {
        this.mCanmeraOnClickListener = mCanmeraOnClickListener;
    }

    public void setAlbumOnClickListener(AlbumOnClickListener mAlbumOnClickListener) {
        this.mAlbumOnClickListener = mAlbumOnClickListener;
    }

    public PhotoSelectPW(Context mContext, View parentView) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.parentView = parentView;
        initView();
    }

    private void initView() {
        pop = new PopupWindow(mContext);
        View layout = inflater.inflate(R.layout.popwindow_upload_photo, null, false);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(layout);

        Button camera = (Button) layout.findViewById(R.id.item_popupwindows_camera);
        Button album = (Button) layout.findViewById(R.id.item_popupwindows_Album);
        Button cacel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);

        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        cacel.setOnClickListener(this);

    }


    public void show() {
        // parentView supplies the window the popup is shown in, and the popup sits at the bottom
        // of that window.
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        pop.dismiss();
        if (popLayout != null) {
            popLayout.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_popupwindows_camera:
                if (mCanmeraOnClickListener != null) {
                    mCanmeraOnClickListener.onClick(v);
                }

                break;
            case R.id.item_popupwindows_Album:
                openAlbum();
                break;
            case R.id.item_popupwindows_cancel:
                break;
        }
        // Runs after every branch, including an unmatched id, so any button press closes the
        // popup.
        dismiss();
    }

    private void openAlbum() {
        // Seeds the album selection list with the images already chosen for upload before the
        // album screen opens.
        SelectImageUtil.selectImages.addAll(SelectImageUtil.uploadImages);
        mContext.startActivity(new Intent(mContext, AlbumFolderActivity.class));
        // onClick dismisses again afterwards, and a second dismiss on a PopupWindow that is not
        // showing does nothing.
        dismiss();
    }

    /**
     * Callback for the camera button; it receives the clicked button view.
     */
    public interface CameraOnClickListener {
        public void onClick(View view);
    }

    public interface AlbumOnClickListener {
        public void onClick(View view);
    }
}
