/*
 * Confirmation screen shown after a complaint is created. It colours two character ranges of a
 * fixed message and broadcasts on_refresh_action so that a registered complaint list reloads its
 * first page. Its two buttons open either a new complaint form or the complaint list, and each
 * also closes this screen.
 */
package com.albevel.app.activity.complaint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.util.UIHelper;

public class ComplaintSuccessActivity extends BaseActivity implements View.OnClickListener{

	private TextView msgTV;
	private Button hosNextBtn, letterStatusBtn;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_complaint_success);
		
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		this.findViewById(R.id.title).setOnClickListener(UIHelper.finish(this));
		
		msgTV = (TextView) this.findViewById(R.id.id_Complaint_Success_Msg);
		hosNextBtn = (Button) this.findViewById(R.id.id_Complaint_Success_HosNext);
		letterStatusBtn = (Button) this.findViewById(R.id.id_Complaint_Success_Letter_Status);
	}
	
	private void initData() {
		mContext = this;
		String msg = "感谢您的参与,您为呼吁医院处方公开化、维护患者购药知情权做出了贡献,您可以跟踪您的信函解决状态或投诉下家医院,您也可以在我的投诉查看信函解决状态。";
		SpannableString promptStyle = new SpannableString(msg);
		// The offsets count characters in the fixed message, so any change to the text means
		// recounting both ranges.
		promptStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#38a5ff")), 41, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		promptStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#38a5ff")), 48, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msgTV.setText(promptStyle);
		
		// Sent once on creation; ComplaintListActivity's receiver turns it into a page-1 refresh.
		this.sendBroadcast(new Intent("on_refresh_action"));
	}
	
	private void initListener() {
		hosNextBtn.setOnClickListener(this);
		letterStatusBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_Complaint_Success_HosNext:
			startActivity(new Intent(mContext, ComplaintNewActivity.class));
			// Finishing here keeps the success screen out of the back stack once the user moves
			// on.
			this.finish();
			break;
		case R.id.id_Complaint_Success_Letter_Status:
			startActivity(new Intent(mContext, ComplaintListActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}
}
