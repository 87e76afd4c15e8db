/*
 * Displays the service agreement. onCreate binds the title and content views, then initData calls
 * "getServiceAgreement" with an empty login name and the device IMEI as nickname. Both views are
 * filled from the "title" and "content" fields of the reply, and the failure codes only show a
 * toast, leaving the views as laid out.
 */
package com.albevel.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.util.UIHelper;

/**
 * 服务协议
 * 
 */
public class ServiceAgreementActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
		initView();
		// Must follow initView, because the callback writes to tvTitle and tvContent.
		initData();
	}
	
	private void initView() {
		((ImageView) findViewById(R.id.back)).setOnClickListener(UIHelper.finish(this));
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}
	
	private void initData(){
		JSONObject json = new JSONObject();
		json.put("loginName", "");
		// Reads the IMEI through the static AppContext instance, since this activity keeps no
		// application field.
		json.put("nickname", AppContext.getInstance().getIMEI());
		json.put("loginToke", "");
		
		WebServiceParams params = new WebServiceParams();
		params.setMethod("getServiceAgreement");
		params.setParam(json.toJSONString());
		
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://获取服务协议成功
					String resultJson = msg.obj.toString();
					// If parsing gives null, both views show fixed failure text instead of
					// agreement content.
					JSONObject json = JSONObject.parseObject(resultJson);
					if(json != null){
						tvTitle.setText(json.getString("title"));
						tvContent.setText(json.getString("content"));
					} else {
						tvTitle.setText("获取失败");
						tvContent.setText("注册协议获取失败");
					}
					break;
					
				case -1://系统异常，请重试！
					UIHelper.ToastMessage(ServiceAgreementActivity.this, "系统异常，请重试！");
					break;
					
				case 65535://获取服务协议失败！
					UIHelper.ToastMessage(ServiceAgreementActivity.this, "获取失败，请检查网络！");
					break;
				}
			}
		});
	}
	
}
