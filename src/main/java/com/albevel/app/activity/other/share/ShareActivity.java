/*
 * Shows a grid of four share targets; tapping one builds the content to share for the screen type
 * passed in the type extra, starts the matching share activity, then closes. initView reads the
 * type (default 0) and, only for the give-medical detail type, the event parcel that getShareData
 * later reads. The grid position picks the target: 0 and 1 start TencentActivity with flag true or
 * false, 2 and 3 start WeXinActivity with shareType 0 or 1. Tapping the outer layout closes the
 * screen without sharing.
 */
package com.albevel.app.activity.other.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.ShareData;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.UIHelper;

public class ShareActivity extends BaseActivity {

	private GiveMedicalEvent event;

	public static final int SHARE_TYPE_COMPLAINT = 1; // 吐槽

	public static final int SHARE_TYPE_GIVE_MEDICAL = 2; // 送药

	public static final int SHARE_TYPE_GIVE_MEDICAL_DETAIL = 3; // 送药详情

	private String imgUrl_Complaint = "";// 吐槽主图片

	private String imgUrl_Give_Medical = "";// 送药主图片

	/**
	 * Indexed by grid position: must keep the same order and length as imgName, whose length sets
	 * the item count.
	 */
	private int[] imgResources = new int[] { R.drawable.ico_qq, R.drawable.ico_qzone, R.drawable.ico_wechat,
			R.drawable.ico_wechatmoments };

	private String[] imgName = new String[] { "QQ好友", "QQ空间", "微信", "朋友圈" };

	private int type;

	private Context mContext;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
	}

	private void initView() {
		mContext = this;
		inflater = getLayoutInflater();
		GridView gridView = (GridView) findViewById(R.id.id_ShareGV);
		gridView.setAdapter(new GridAdapter(gridView));
		gridView.setOnItemClickListener(new ItemOnClickListener());
		findViewById(R.id.id_Share_LL).setOnClickListener(UIHelper.finish(this));

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		if (type == SHARE_TYPE_GIVE_MEDICAL_DETAIL) {
			// event is only read for this type, and getShareData uses it only in the matching
			// case.
			event = intent.getParcelableExtra("event");
		}
	}

	private class GridAdapter extends BaseAdapter {

		private GridView gridView;

		public GridAdapter(GridView gridView) {
			this.gridView = gridView;
		}

		@Override
		public int getCount() {
			return imgName.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item rather than reusing convertView.
			View view = inflater.inflate(R.layout.griditem_share, gridView, false);
			ImageView img = (ImageView) view.findViewById(R.id.id_GridItem_Share_Img);
			TextView name = (TextView) view.findViewById(R.id.id_GridItem_Share_Name);
			img.setImageResource(imgResources[position]);
			name.setText(imgName[position]);
			return view;
		}
	}

	private class ItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShareData shareData = getShareData();
			Intent intent = new Intent();
			intent.putExtra("shareData", shareData);
			switch (position) {
			case 0:
				intent.setClass(mContext, TencentActivity.class);
				intent.putExtra("flag", true);
				break;
			case 1:
				intent.setClass(mContext, TencentActivity.class);
				intent.putExtra("flag", false);
				break;
			case 2:
				if (type != SHARE_TYPE_GIVE_MEDICAL_DETAIL) {
					shareData.setImgUrl("file://" + shareData.getImgUrl());
				}
				intent.putExtra("type", 1);
				intent.setClass(mContext, WeXinActivity.class);
				intent.putExtra("shareType", 0);
				break;
			case 3:
				if (type != SHARE_TYPE_GIVE_MEDICAL_DETAIL) {
					shareData.setImgUrl("file://" + shareData.getImgUrl());
				}
				intent.setClass(mContext, WeXinActivity.class);
				intent.putExtra("shareType", 1);
				break;
			default:
				break;
			}
			// This screen finishes right after starting the target, so any share outcome is
			// handled by the target activity alone.
			startActivity(intent);
			finish();
		}

	}

	private ShareData getShareData() {
		ShareData shareData = new ShareData();
		// A type matching none of the three constants skips every case and yields an empty
		// ShareData.
		switch (type) {
		case SHARE_TYPE_COMPLAINT:
			shareData.setTitle("医院处方公开活动");
			shareData.setSummary("我参与了【药省钱】的医院处方公开活动,现在邀请你也来参加。");
			shareData.setUrl("http://share.example/f/mysite/share_one");
			shareData.setImgUrl(AbFileUtil.getFileDownloadDir(mContext) + "/img_share_complaint.png");
			break;
		case SHARE_TYPE_GIVE_MEDICAL:
			shareData.setTitle("买药优惠活动");
			shareData.setSummary("我知道【药省钱】优惠活动开始了,现在特地来告诉你。");
			shareData.setUrl("http://share.example/f/mysite/share_three");
			shareData.setImgUrl(AbFileUtil.getFileDownloadDir(mContext) + "/img_share_give_medical.png");
			break;
		case SHARE_TYPE_GIVE_MEDICAL_DETAIL:
			shareData.setTitle(event.getName());
			// 2: 折扣
			if (event.getModality() == GiveMedicalEvent.MODALITY_DISCOUNT) {
				// The discount is scaled by 10 and truncated, so 0.85 becomes 8.5 and is shown as
				// 打8折.
				int discount = new Float(event.getDiscount() * 10).intValue();
				shareData.setSummary("快来,【药省钱】的" + event.getDrug().getName() + "打" + discount + "折啦。");
			} else {
				shareData.setSummary("快来,【药省钱】的" + event.getDrug().getName() + event.getModalityName() + "啦。");
			}
			// The detail link is the give-medical share page path with the event id added.
			shareData.setUrl("http://share.example/f/mysite/share_three/" + event.getId());
			shareData.setImgUrl(event.getListImgUrl());
			break;
		}
		return shareData;
	}

}
