/*
 * Shows the image named by the "imageUrl" extra full screen through the app-wide image loader and
 * options, and a tap on the image finishes the activity.
 */
package com.albevel.app.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;

/**
 * 全屏显示一张图片,点击关闭
 */
public class ImageShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		ImageView image = (ImageView) findViewById(R.id.id_Image_Show_Img);
		AppContext appContext = (AppContext) getApplication();
		appContext.getLoader().displayImage(getIntent().getStringExtra("imageUrl"), image,
				appContext.getLoaderOption());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
