/*
 * Runs the home screen: a drug search box, a message button, four entry tiles, red badge dots for
 * recipe, consultation and give-medical, and an auto-rotating banner. The banner starts with one
 * local complaint image. loadBanner asks the web service for up to 8 messages, and bannerHandler
 * appends one page and one indicator dot per message, then starts the rotation timer on mHandler.
 * onResume and onPause start and stop that timer and register and unregister the badge broadcast
 * receiver. A preference flag records a failed banner load so the next resume retries it.
 */
package com.albevel.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.consultation.ConsultationActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.medicalrecord.MedicalRecordActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.adapter.pagerview.BannerAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.DisplayUtils;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 * <p>
 * 处方 咨询 病历 送药的在主界面
 */
public class HomeActivity extends BaseActivity
		implements
		View.OnClickListener
{
	// ======================================================================
	// Fields
	// ======================================================================
	
	/**
	 * 播放 banner 的 时间
	 */
	private static final int PLAY_TIME = 3000;
	
	/**
	 * 轮播图片的消息
	 */
	private static final int MSG_BANNER_IMG = 1;
	
	
	/**
	 * 判断广告是否加载成功
	 */
	private static final String ADVERTISEMENT_FLAG = "advertisementLoadingFailed";

	/**
	 * Application object, set in initData and used for login state, network checks and request
	 * credentials.
	 */
	private AppContext appContext;

	private Context mContext;

	/**
	 * Used by getPointView to inflate each banner indicator.
	 */
	private LayoutInflater inflater;


	/**
	 * 消息按钮
	 */
	private ImageButton main_head_msg;

	/**
	 * 搜索
	 */
	private ImageButton searchBtn;

	/**
	 * 输入搜索的药名
	 */
	private EditText etSearch;
	/**
	 * 处方点
	 */
	private ImageView recipeDot;

	/**
	 * 咨询点
	 */
	private ImageView consulDot;

	/**
	 * 送药点
	 */
	private ImageView giveMedicalDot;

	/**
	 * 轮播图片
	 */
	private ViewPagerFixed bannerPager;

	/**
	 * Banner 的 Adapter
	 */
	private BannerAdapter bannerAdapter;

	/**
	 * 轮播图片
	 */
	private List<com.albevel.app.bean.Message> bannerList;

	/**
	 * banner 界面中的 image 显示
	 */
	private ArrayList<ImageView> images;

	/**
	 * 轮播图的序号
	 */
	private int bannerItem;

	/**
	 * 轮播图触发标识
	 */
	private boolean bannerFlag = false;

	/**
	 * Stores the banner-failure flag and the per-user badge states that onResume reads.
	 */
	private PreferenceUtil preferenceUtil;
	
	/**
	 * activity
	 */
	private View parentView;

	private LinearLayout searchLL;
	private LinearLayout categoryLL;
	private LinearLayout consulationLL;
	private LinearLayout giveMedicalLL;
	
	// ======================================================================
	// Functions
	// ======================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		parentView = getLayoutInflater().inflate(R.layout.activity_home, null);
		
		// initView must run before initData and initListener: initData gives bannerPager an
		// adapter and calls loadBanner, and initListener attaches listeners to the views found in
		// initView.
		setContentView(parentView);
		
	    // 初始化 view
        initView();

        // 初始化数据
        initData();

        // 初始化 listener
        initListener();
        
	}

	@Override
	protected void onResume()
	{
		// initData sets bannerFlag to true, so the first resume never schedules rotation;
		// bannerHandler does that once data arrives. After onPause clears the flag, a resume
		// restarts the timer only if banners were loaded.
		super.onResume();

		// 触发轮播图的消息
		if (!bannerFlag)
		{
			if (bannerList.size() > 0)
			{
				bannerFlag = true;
				mHandler.sendEmptyMessageDelayed(MSG_BANNER_IMG, PLAY_TIME);
			}
		}
		
		// 查看是否需要加载Banner
        if (!preferenceUtil.getBoolean(ADVERTISEMENT_FLAG, true))
        {
        	// A failed load (no network, an error result or an empty list) stores false, so each
        	// resume retries it; when nothing is stored, the default true skips the retry.
        	loadBanner();
        }
        
        // 注册广播
        IntentFilter intentFilter = new IntentFilter("new.message.state.action");
        // Registered on every resume and unregistered in onPause, so each registration is paired
        // with one removal.
        registerReceiver(messageReciver, intentFilter);
        
        // 已登录
        if (appContext.isLogin())
        {
        	// 读取处方、咨询的点显示
        	String loginName = appContext.getLoginInfo().getLoginName();
        	
        	// Badge keys are the login name plus a suffix; for example, login "u1" reads
        	// "u1_recipe". A missing key defaults to false and hides the dot.
        	redIcoIsShow(recipeDot, preferenceUtil.getBoolean(loginName + "_recipe", false)); 
    		redIcoIsShow(consulDot, preferenceUtil.getBoolean(loginName + "_consultation", false)); 
    		redIcoIsShow(giveMedicalDot, preferenceUtil.getBoolean(loginName + "_give_medical", false)); 
        }
        // 未登录
        else
        {
        	// With no logged-in user, all three badges are hidden whatever is stored.
        	redIcoIsShow(recipeDot, false); 
    		redIcoIsShow(consulDot, false); 
    		redIcoIsShow(giveMedicalDot, false); 
        }
        
		// 删除原内容
		etSearch.setText("");
		// Each return to the screen starts with an empty, unfocused search box.
		etSearch.clearFocus();
	}

	@Override
	protected void onPause()
	{
		// removeCallbacksAndMessages(null) drops every pending rotation message on mHandler;
		// clearing bannerFlag below also makes handleMessage ignore any advance that still
		// arrives.
		super.onPause();
		
		// 删除message
		mHandler.removeCallbacksAndMessages(null);
		// 解除注册
        unregisterReceiver(messageReciver);
		bannerFlag = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// data is read with no null check, so a RESULT_OK result from the search screen must carry
		// an Intent.
		if (resultCode == Activity.RESULT_OK && requestCode == ConfigConstants.SEARCH_ACTIVITY_CODE)
		{
			// A missing "type" counts as 1. Type 1 reuses the returned Intent, with all its
			// extras, aimed at RecipeActivity. Type 2 starts a new Intent with only
			// onclick_Notice_Key set, and any other type is ignored.
			switch (data.getIntExtra("type", 1))
			{
				// 处方
				case 1:
					data.setClass(mContext, RecipeActivity.class);
					startActivity(data);
					break;
				// 送药
				case 2:
					Intent intent = new Intent(mContext, GiveMedicalActivity.class);
					intent.putExtra("onclick_Notice_Key", true);
					startActivity(intent);
					break;
			}
		}
	};
	/**
	 * 初始化 view
	 */
	private void initView()
	{
		// 消息按钮
		main_head_msg = (ImageButton) findViewById(R.id.main_head_msg);
		// 搜索
		searchBtn = (ImageButton) findViewById(R.id.id_SearchBtn);
		// 处方
		recipeDot = (ImageView) findViewById(R.id.id_Home_Recipe_Dot);
		// 轮播图片
		bannerPager = (ViewPagerFixed) findViewById(R.id.id_Home_Banner_Pager);
		// 咨询点消息
		consulDot = (ImageView) findViewById(R.id.id_Home_Consultation_Dot);
		// 送药点消息
		giveMedicalDot = (ImageView) findViewById(R.id.id_Home_Give_Medical_Dot);

		searchLL = (LinearLayout) findViewById(R.id.llSearch);

		categoryLL = (LinearLayout) findViewById(R.id.llCategory);
		
		// 送药
		giveMedicalLL = (LinearLayout) findViewById(R.id.id_Home_Give_Medical_LL);
		
		// 咨询
		consulationLL = (LinearLayout) findViewById(R.id.id_Home_Consultation);
		//输入搜索的药名
		etSearch = (EditText)findViewById(R.id.etSearch);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// appContext and mContext must be set before getImageView and loadBanner below, which use
		// them.
		appContext = (AppContext) getApplication();
		inflater = LayoutInflater.from(this);
		
		mContext = this;
		bannerFlag = true;
		preferenceUtil = new PreferenceUtil(this);
		// 轮播图片
		bannerList = new ArrayList<com.albevel.app.bean.Message>();
		images = new ArrayList<ImageView>();
		
		// 默认轮播投诉图片
		images.add(getImageView(null));

		// bannerHandler later edits this images list and then calls notifyDataSetChanged on this
		// adapter.
		bannerAdapter = new BannerAdapter(appContext, HomeActivity.this, images);
		// 设置adapter
		bannerPager.setAdapter(bannerAdapter);
		// 轮播消息
		loadBanner();
	}
	
	
	private void initListener()
	{
		//添加事件监听，输入完成后按键进行跳转
		etSearch.setOnEditorActionListener(new SearchEditorListener());

		searchBtn.setOnClickListener(this);
		// 信息列表
		main_head_msg.setOnClickListener(this);

		searchLL.setOnClickListener(this);

		categoryLL.setOnClickListener(this);

		consulationLL.setOnClickListener(this);
		
		giveMedicalLL.setOnClickListener(this);
	}

	/**
	 * 加载消息
	 */
	private void loadBanner()
	{
		// 未联网，则bannerPager不可滑动
		if (!appContext.isNetworkConnected())
		{
			// With no network, swiping is disabled and the failure flag is stored so onResume
			// retries.
			bannerPager.setScroll(false);
			preferenceUtil.putBoolean(ADVERTISEMENT_FLAG, false);
		}
		else
		{
			JSONObject requestParams = new JSONObject();

			User user = appContext.getLoginInfo();
			
			// The request sends the user's login name and token, the device IMEI as nickName,
			// message type 2, and pageInfo for page 1 with at most 8 items.
			requestParams.put("loginName", user.getLoginName());
			requestParams.put("loginToken", user.getLoginToken());
			requestParams.put("nickName", appContext.getIMEI());
			requestParams.put("type", 2);// 消息类型
			
			JSONObject pageParams = new JSONObject();
			pageParams.put("currentPage", 1);
			// 设置个数最大为8
			pageParams.put("pageSize", 8);

			requestParams.put("pageInfo", pageParams);
			
			WebServiceParams params = new WebServiceParams();

			params.setParam(requestParams.toJSONString());
			params.setMethod("getNewMsgs");

			WebServiceClient.callWebService(params, new WebServiceResultHandler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// what 0 means success, with obj holding the JSON text; any other value is
					// handled as a failure.
					switch (msg.what)
					{
						case 0:
							String result = msg.obj.toString();
							
							JSONObject resoultObj = JSONArray.parseObject(result);
							JSONArray jsonArray = resoultObj.getJSONArray("dataList");

							// A reply without "dataList" leaves bannerList, the pager and the
							// stored flag unchanged.
							if(jsonArray != null){
								bannerList.clear();
								
								bannerList.addAll(JSON.parseArray(jsonArray.toJSONString(),
										com.albevel.app.bean.Message.class));
								// bannerHandler was created with the activity on the main thread,
								// so posting to it runs the view rebuild on that thread.
								if (bannerList.size() != 0)
								{
									// 获取接口成功后添加图片
									bannerHandler.sendEmptyMessage(0);
									preferenceUtil.putBoolean(ADVERTISEMENT_FLAG, true);
									
								}
								else
								{
									// 接口未返回数据，则不滚动
									bannerPager.setScroll(false);
									preferenceUtil.putBoolean(ADVERTISEMENT_FLAG, false);
								}
							}
							
							break;

						default:
							bannerPager.setScroll(false);
							preferenceUtil.putBoolean(ADVERTISEMENT_FLAG, false);
							break;
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler bannerHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Rebuilds the pages as the complaint image plus one page per message, and the
			// indicator as one radio button per page. For example, 3 messages give 4 pages and
			// dots with ids 0 to 3.
			int imageSize = bannerList.size();
			// Drops the banners of an earlier load, keeping the leading complaint image, so a
			// reload replaces them instead of adding another copy.
			images.subList(1, images.size()).clear();
			// 轮播
			for (int i=0; i<imageSize; i++)
			{
				images.add(getImageView(bannerList.get(i)));
			}

			// 获取Banner上的小点
			RadioGroup pointGroup = (RadioGroup) findViewById(R.id.galleryRaidoGroup);
			ArrayList<RadioButton> points = new ArrayList<RadioButton>();

			// Clears the dots of an earlier rebuild before adding the new set.
			pointGroup.removeAllViewsInLayout();
			for (int i = 0; i < imageSize + 1; i++)
			{
				RadioButton rb = getPointView(i);
				points.add(rb);
				pointGroup.addView(rb);
			}
			
			// A new listener is attached on each rebuild so it holds the current dot list.
			bannerPager
					.setOnPageChangeListener(new BannerChangeListener(pointGroup, points));
			
			bannerAdapter.notifyDataSetChanged();
			bannerPager.setScroll(true);
			bannerPager.setCurrentItem(0);
			
			// Starts rotation: the first automatic advance comes 3000 ms after the rebuild.
			mHandler.sendEmptyMessageDelayed(MSG_BANNER_IMG, PLAY_TIME);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// 当存在MSG_BANNER_IMG时，移除此消息
			if (mHandler.hasMessages(MSG_BANNER_IMG))
			{
				mHandler.removeMessages(MSG_BANNER_IMG);
			}
			if (bannerFlag)
			{
				
				switch (msg.what)
				{
					case MSG_BANNER_IMG:
						// Moves one page past the page recorded by BannerChangeListener and
						// schedules the next advance, so rotation repeats every 3000 ms while
						// bannerFlag holds.
						bannerPager.setCurrentItem(bannerItem + 1, true);
						mHandler.sendEmptyMessageDelayed(MSG_BANNER_IMG, PLAY_TIME);
						break;
					default:
						break;
				}
			}
		}
	};

	private class BannerChangeListener implements ViewPager.OnPageChangeListener
	{
		private RadioGroup pointGroup;
		private ArrayList<RadioButton> points;
		
		public BannerChangeListener(RadioGroup pointGroup,
				ArrayList<RadioButton> points)
		{
			this.pointGroup = pointGroup;
			this.points = points;
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			switch (state)
			{
				// Sends what 0, which mHandler treats only as "cancel the pending advance", so the
				// banner does not jump while the user drags.
				case ViewPager.SCROLL_STATE_DRAGGING:
					// 拖动时清除等待中的轮播消息
					mHandler.sendEmptyMessage(0);
					break;
				
				case ViewPager.SCROLL_STATE_IDLE:
					// When scrolling settles, rotation resumes 3000 ms later.
					mHandler.sendEmptyMessageDelayed(MSG_BANNER_IMG, PLAY_TIME);
					break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			
		}
		
		@Override
		public void onPageSelected(int position)
		{
			// The modulo maps the page position onto the dots; with 4 dots, position 5 checks dot
			// 1. check works by id because getPointView gives each dot its index as its id.
			pointGroup.check(points.get(position % points.size()).getId());
			// 当前选中的页面
			bannerItem = bannerPager.getCurrentItem();
		}
	}
	
	/**
	 * 消息图片
	 * 
	 * @param banner
	 * @return
	 */
	private ImageView getImageView(com.albevel.app.bean.Message banner)
	{
		// A null message yields the complaint page with its local drawable. Otherwise only the
		// message is stored as the tag, and no image is set here.
		ImageView iv = new ImageView(mContext);
		// 投诉的图片
		if (banner == null)
		{
			iv.setTag("complaint");
			iv.setImageResource(R.drawable.image_complaint_banner);
		}
		else
		{
			iv.setTag(banner);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return iv;
	}
	
	private RadioButton getPointView(int id)
	{
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.banner_icon, null);
		RadioButton rb = (RadioButton) layout
				.findViewById(R.id.gallery_radiobutton);
		// The index becomes the view id; BannerChangeListener relies on this when it calls
		// RadioGroup.check.
		rb.setId(id);
		// 小点
		int wh = DisplayUtils.dip2px(mContext, 10);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(wh, wh);
		rb.setLayoutParams(layoutParams);
		// Margins are set on the same params object after setLayoutParams, so they still apply
		// when the dot is laid out.
		layoutParams.setMargins(4, 0, 4, 0);
		rb.setClickable(false);
		// Detached from the inflated wrapper, because a view that has a parent cannot be added to
		// pointGroup.
		layout.removeView(rb);
		if (id == 0)
		{
			// Dot 0 starts checked, matching setCurrentItem(0) in bannerHandler.
			rb.setChecked(true);
		}
		return rb;
	}
	
	/**
	 * 注册的广播
	 */
	private BroadcastReceiver messageReciver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only visibility changes here; nothing is written to preferences. A missing "type"
			// counts as DEFUALT_TYPE and hides all three badges.
			switch (intent.getIntExtra("type", JPushConstants.DEFUALT_TYPE))
			{
				// 更新处方的状态点
				case JPushConstants.RECIPE_TYPE:
					redIcoIsShow(recipeDot, true);
					break;
				// 更新咨询的状态点
				case JPushConstants.CONSULTATION_TYPE:
					redIcoIsShow(consulDot, true);
					break;
				// 更新送药的状态点
				case JPushConstants.GIVE_MEDICAL_TYPE:
					redIcoIsShow(giveMedicalDot, true);
					break;
				// 更新处方、咨询、送药的状态点
				case JPushConstants.DEFUALT_TYPE:
					redIcoIsShow(recipeDot, false);
					redIcoIsShow(consulDot, false);
					redIcoIsShow(giveMedicalDot, false);
					break;
			}
		}
	};
	
	/**
	 * 图标点是否显示
	 * 
	 * @param flag
	 */
	private void redIcoIsShow(ImageView icoImg, boolean flag)
	{
		if (flag)
		{
			icoImg.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE frees the badge's layout space instead of leaving a blank area.
			icoImg.setVisibility(View.GONE);
		}
	}

	private void search()
	{
		// 如果存在软键盘直接隐藏,再进行下一步
		View view = this.getCurrentFocus();
		// The soft keyboard is hidden before the blank check or the launch of the search screen.
		if (view != null){
			InputMethodManager manager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		String content = etSearch.getText().toString();
		// Text that is only spaces is not empty here and is sent as is.
		if(TextUtils.isEmpty(content)){
			showToastMessage("请输入要搜索的药品!!");
		}else{
			Intent intent = new Intent(mContext, DrugSearchActvitity.class);
			intent.putExtra("content", content);
			// The result comes back to onActivityResult under SEARCH_ACTIVITY_CODE.
			startActivityForResult(intent, ConfigConstants.SEARCH_ACTIVITY_CODE);
		
		}
	}

	/**
	 * Unlike search(), this skips the empty check and the keyboard hiding, and sends code as is.
	 */
	public void search(String code) {
		Intent intent = new Intent(mContext, DrugSearchActvitity.class);
		intent.putExtra("content", code);
		startActivityForResult(intent, ConfigConstants.SEARCH_ACTIVITY_CODE);
	}

	@Override
	public void onClick(View v)
	{
		// The recipe, consultation and record tiles open only after checkLogin passes; the
		// give-medical tile opens without that check.
		switch (v.getId())
		{
			// 搜索
			case R.id.id_SearchBtn:
				search();
				break;
			case R.id.main_head_msg:
				// Opens the message list with type 1.
				Intent intent = new Intent(this, MessageActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			// 处方
			case R.id.llSearch:
				// 跳转处方界面
				if (checkLogin(appContext))
				{
					intent = new Intent(mContext, RecipeActivity.class);
					startActivity(intent);
				}
				break;
			// 咨询
			case R.id.id_Home_Consultation:
				if (checkLogin(appContext))
				{
					intent = new Intent(mContext, ConsultationActivity.class);
					startActivity(intent);
				}
				break;
			// 病历
			case R.id.llCategory:
				if (checkLogin(appContext))
				{
					// 进入病历界面
					intent = new Intent(mContext, MedicalRecordActivity.class);
					startActivity(intent);
				}
				break;
			// 送药
			case R.id.id_Home_Give_Medical_LL:
					intent = new Intent(mContext, GiveMedicalActivity.class);
					startActivity(intent);
				break;
		}
		
	}

	private class SearchEditorListener implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// IME_NULL covers Enter from a hardware keyboard as well as the soft keyboard's search
			// action; returning true marks the event as consumed.
			if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
			{
				search();
				return true;
			}
			return false;
		}
	}

}
