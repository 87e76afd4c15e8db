/*
 * Lets the user pick images from one album folder, up to a limit, and returns the picks to the
 * caller as an activity result. initData builds the grid from the folder's images and its own copy
 * of the already selected list, which the adapter and the item listener both read and change.
 * setBtnStatus redraws the counter and buttons after each change. Preview opens
 * AlbumGalleryActivity with request code 2, and its answer either replaces the selection or closes
 * this screen too. Other exits go through back, which puts the action in a type extra: 0 select, 1
 * cancel, 2 back.
 */
package com.albevel.app.activity.other.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.gridview.AlbumImagesAdapter;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.UploadImageFolder;

import java.util.ArrayList;

public class AlbumImagesActivity extends BaseActivity {

	private Context mContext;

	private ImageView back;
	private GridView imagesGV;
	private TextView titleName;
	private TextView notice;
	private Button cancel;
	private Button preview;
	private Button select;

	private AlbumImagesAdapter imagesAdapter;
	/**
	 * Upper bound on selectImages, read from the maxSize extra with 6 as the default.
	 */
	private int maxSize;
	/**
	 * Shared selection list: the adapter holds this same instance, so changes made here or in
	 * ImageItemOnClickListener reach the grid.
	 */
	private ArrayList<UploadImage> selectImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_folder_images);

		// initView must run first because the next two steps use the views it finds, and
		// initListener needs the adapter that initData creates.
		initView();
		initData();
		initListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			// The hardware back key takes the same path as the back icon, so the caller gets type
			// 2 with the current selection rather than a cancelled result.
			back(new Intent(), R.id.back);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only answers from the preview started with request code 2 are handled, and a missing
		// type extra counts as 2.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			ArrayList<UploadImage> imageData = (ArrayList<UploadImage>) data.getSerializableExtra("images");
			int type = data.getIntExtra("type", 2);
			switch (type) {
			// Type 0 means the user confirmed inside the preview, so that list goes straight to
			// this activity's caller and this screen closes as well.
			case 0:
				Intent intent = new Intent();
				intent.putExtra("images", imageData);
				intent.putExtra("type", 0);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			// Type 1 leaves the current selection as it was.
			case 1:
				break;
			case 2:
				// Copies into the same list the adapter was given, so the grid sees the change
				// without a new adapter; the counter and buttons follow the new count.
				selectImages.clear();
				selectImages.addAll(imageData);
				imagesAdapter.notifyDataSetChanged();
				setBtnStatus();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		imagesGV = (GridView) findViewById(R.id.id_Album_ImagesGV);

		titleName = (TextView) findViewById(R.id.id_Album_Images_Title);
		notice = (TextView) findViewById(R.id.id_Album_Images_Notice);
		cancel = (Button) findViewById(R.id.id_Album_Images_Cancel);
		preview = (Button) findViewById(R.id.id_Album_Images_Preview);
		select = (Button) findViewById(R.id.id_Album_Images_Select);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mContext = this;
		Intent intent = getIntent();

		UploadImageFolder folder = (UploadImageFolder) intent.getSerializableExtra("folder");
		// A fresh list, so ticking and unticking here does not change the list the caller sent
		// until a result is returned.
		selectImages = new ArrayList<>();
		selectImages.addAll((ArrayList<UploadImage>) intent.getSerializableExtra("images"));
		imagesAdapter = new AlbumImagesAdapter(AlbumImagesActivity.this, folder.getImageList(), selectImages);
		imagesGV.setAdapter(imagesAdapter);
		maxSize = intent.getIntExtra("maxSize", 6);
		titleName.setText(folder.getFolderName());
		setBtnStatus();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 按钮事件
		BtnOnclickListener btnListener = new BtnOnclickListener();
		back.setOnClickListener(btnListener);
		cancel.setOnClickListener(btnListener);
		preview.setOnClickListener(btnListener);
		select.setOnClickListener(btnListener);
		// 图片item
		ImageItemOnClickListener itemListener = new ImageItemOnClickListener();
		imagesAdapter.setOnItemClickListener(itemListener);
	}

	// 设置预览和选择按钮的显示状态
	private void setBtnStatus() {

		// With nothing picked, preview and select stop taking clicks and turn grey; with 2 of 6
		// picked the notice reads 已选择(2/6).
		if (selectImages.size() > 0) {
			preview.setPressed(true);
			preview.setClickable(true);
			preview.setTextColor(Color.WHITE);

			select.setPressed(true);
			select.setClickable(true);
			select.setTextColor(Color.WHITE);
		} else {
			preview.setPressed(false);
			preview.setClickable(false);
			preview.setTextColor(Color.parseColor("#E1E0DE"));

			select.setPressed(false);
			select.setClickable(false);
			select.setTextColor(Color.parseColor("#E1E0DE"));
		}

		notice.setText("已选择(" + selectImages.size() + "/" + maxSize + ")");
	}

	/**
	 * 按钮监听器
	 */
	private class BtnOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			int id = v.getId();
			if (id == R.id.id_Album_Images_Preview) {
				// 预览
				intent.setClass(mContext, AlbumGalleryActivity.class);
				intent.putExtra("images", selectImages);
				startActivityForResult(intent, 2);
			} else {
				// Any other button id goes to back, which decides the result type.
				back(intent, id);
			}
		}

	}

	private void back(Intent intent, int id) {
		switch (id) {
		case R.id.back:
			// 返回
			intent.putExtra("type", 2);
			intent.putExtra("images", selectImages);
			break;
		case R.id.id_Album_Images_Cancel:
			// 取消
			intent.putExtra("type", 1);
			break;
		case R.id.id_Album_Images_Select:
			// 选择
			intent.putExtra("type", 0);
			intent.putExtra("images", selectImages);
			break;
		default:
			break;
		}
		// Every exit reports RESULT_OK, so the caller must tell the actions apart by the type
		// extra; an unmatched id yields an intent with no type at all.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 图片item监听器
	 */
	private class ImageItemOnClickListener implements AlbumImagesAdapter.OnItemClickListener {

		@Override
		public void onItemClick(ToggleButton toggle, boolean isChecked, UploadImage uploadImage, ImageView choose) {
			if (isChecked) {
				// At the limit the new tick is undone and its marker hidden, so the list never
				// grows past maxSize; with maxSize 6 and 6 picked, a seventh tick only shows the
				// toast.
				if (selectImages.size() >= maxSize) {
					toggle.setChecked(false);
					choose.setVisibility(View.GONE);
					showToastMessage("您只能选择上传" + maxSize + "张图片!");
				} else {
					selectImages.add(uploadImage);
					choose.setVisibility(View.VISIBLE);
				}
			} else {
				// remove finds the entry to drop through UploadImage's equals.
				selectImages.remove(uploadImage);
				choose.setVisibility(View.GONE);
			}
			setBtnStatus();
		}
	}

}
