/*
 * Shows one message passed as the serializable extra "message": its name as the title, its
 * creation date, its picture through the shared image loader, and its content rendered as HTML.
 */
package com.albevel.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.Message;
import com.albevel.app.util.UIHelper;

/**
 * 消息详情:标题、日期、图片和HTML内容
 */
public class MessageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));

		AppContext appContext = (AppContext) getApplication();
		Message message = (Message) getIntent().getSerializableExtra("message");
		((TextView) findViewById(R.id.id_Message_Detail_Title)).setText(message.getName());
		((TextView) findViewById(R.id.id_Message_Detail_Date)).setText(message.getCreateDate());
		// Uses the app-wide loader and options, so the picture shares its memory and disk cache
		// with the rest of the app.
		appContext.getLoader().displayImage(message.getPic(),
				(ImageView) findViewById(R.id.id_Message_Detail_Img), appContext.getLoaderOption());
		// 内容为转义过的HTML,先还原再显示
		((TextView) findViewById(R.id.id_Message_Detail_Content))
				.setText(Html.fromHtml(Html.fromHtml(message.getContent()).toString()));
	}
}
