/*
 * Shows one prescription order, received as the "recipe" extra, with its drug details, its images
 * and voice tape, and lists the store replies fetched from the "getPreHandleStore" web method.
 * initView, initData and initListener run in that order in onCreate, because initData fills the
 * views and initListener needs the tape and notice views. The reply list is shared in place by the
 * order object, the adapter and the click listener, so the read flag set on a tap shows again when
 * onRestart redraws. Tape playback is split: tapePlayFlag and a Handler drive the button and a
 * three-frame animation on the UI thread, while MediaUtils plays or pauses on a background thread.
 */
package com.albevel.app.activity.recipe;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.RecipeFeedbackAdapter;
import com.albevel.app.adapter.recyclerview.RecipeFeedbackImageAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.api.popup_window.PagerViewPW;
import com.albevel.app.bean.BookDrug;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.RecipeDrug;
import com.albevel.app.bean.RecipeFeedback;
import com.albevel.app.bean.User;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.MediaUtils;
import com.albevel.app.util.UIHelper;

import java.io.File;
import java.util.ArrayList;

public class RecipeFeedbackActivity extends BaseActivity
{
	private Context mContext;
	private AppContext app;
	/**
	 * Backs recipeFeedbackAdapter, so it is changed only with clear and addAll and never
	 * reassigned; a new list would leave the adapter drawing the old one.
	 */
	private ArrayList<RecipeFeedback> recipeFeedbacks;
	private BookDrug bookDrug;
	private RecipeFeedbackAdapter recipeFeedbackAdapter;
	private String uploadDir;
	private ListView recipeFeedbackLV;
	
	private View parentView;
	private TextView drugName;
	private TextView manufacturer;
	private TextView quantity;
	private TextView name;
	private TextView num;
	private TextView phone;
	private TextView address;
	private LinearLayout imageLL;
	private RecyclerView recycler;
	private TextView recipeMessage;
	private LinearLayout messageLL;
	private PagerViewPW popPager;
	private LinearLayout tapeLL;
	private LinearLayout tapePlay;
	private ImageView tapePlayImg;
	private ImageButton tapePlayBtn;
	private MediaUtils mediaUtils;
	private String tapeUrl;
	private String tapeDir;
	/**
	 * True while the tape shows as playing; the animation handler also reads it, so setting it
	 * false ends the frame loop at the next message.
	 */
	private boolean tapePlayFlag = false;
	private static final int TAPE_PLAY_IMG_TIME = 500;
	private LinearLayout lvLL;
	private LinearLayout noticeLL;
	private TextView notice;
	private ImageButton refreshBtn;
	
	/**
	 * Becomes true after the first successful reply, even an empty one, and decides in onRestart
	 * whether to fetch again or only redraw.
	 */
	private boolean loadDataFlag = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		parentView = getLayoutInflater().inflate(R.layout.activity_recipe_feedback, null, false);
		setContentView(parentView);

		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// With no successful load yet, returning to the screen retries the request; otherwise the
		// rows are redrawn from the current list, which picks up a read flag set in
		// RecipeOnItemClickListener before the detail screen opened.
		if (!loadDataFlag)
		{
			getPreHandleStore();
		}
		else
		{
			recipeFeedbackAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// mediaUtils exists only when initTapeData found a tape, so other orders skip this;
		// leaving the screen closes the player and resets the button and frames.
		if (mediaUtils != null)
		{
			mediaUtils.closePlay();
			
			this.setTapeStop();
		}	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		
		// Back first closes an open image pager and returns true to consume the key; only
		// otherwise does it reach the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && popPager != null && popPager.isShowing())
		{
			popPager.closePopPager();
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	private void initView()
	{
		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		
		this.drugName = (TextView) findViewById(R.id.id_Recipe_Feedback_Drug_Name);
		this.manufacturer = (TextView) findViewById(R.id.id_Recipe_Feedback_Drug_Manufacturer);
		this.quantity = (TextView) findViewById(R.id.id_Recipe_Feedback_Drug_Quantity);
		this.name = (TextView) findViewById(R.id.id_Recipe_Feedback_Name);
		this.num = (TextView) findViewById(R.id.id_Recipe_Feedback_Num);
		this.phone = (TextView) findViewById(R.id.id_Recipe_Feedback_Phone);
		this.address = (TextView) findViewById(R.id.id_Recipe_Feedback_Address);
		this.recipeFeedbackLV = (ListView) findViewById(R.id.id_Recipe_Feedback_Records);
		this.lvLL = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_RecordsLL);
		this.imageLL = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_LL);
		this.recycler = (RecyclerView) findViewById(R.id.id_Recipe_Feedback_RV);
		// Prescription images scroll in a single horizontal row.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.recycler.setLayoutManager(layoutManager);
		this.recipeMessage = (TextView) findViewById(R.id.id_Recipe_Feedback_Message);
		this.messageLL = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_MessageLL);
		this.tapeLL = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_Tape_LL);
		this.tapePlay = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_Tape_Play);
		this.tapePlayImg = (ImageView) findViewById(R.id.id_Recipe_Feedback_Tape_PlayImg);
		this.tapePlayBtn = (ImageButton) findViewById(R.id.id_Recipe_Feedback_Tape_PlayBtn);
		this.noticeLL = (LinearLayout) findViewById(R.id.id_Recipe_Feedback_Record_Notice_LL);
		this.notice = (TextView) findViewById(R.id.id_Recipe_Feedback_Record_Notice);
		this.refreshBtn = (ImageButton) findViewById(R.id.id_Recipe_Feedback_Refresh);
	}
	
	private void initData()
	{
		this.app = (AppContext) this.getApplication();
		this.mContext = this;
		
		this.uploadDir = AbFileUtil.getUploadDir(this);
		this.tapeDir = AbFileUtil.getTapeDir(this);
		
		// Every later step in this method reads bookDrug, so the extra must be present.
		this.bookDrug = getIntent().getParcelableExtra("recipe");
		
		//处理处方单图片显示问题
		initImageData();
		
		//处理录音显示问题
		initTapeData();
		
		//特殊说明显示
		String msg = this.bookDrug.getMessage();
		// The message panel stays in its layout state unless the order has a non-empty message.
		if (!TextUtils.isEmpty(msg))
		{
			this.recipeMessage.setText(msg);
			
			this.messageLL.setVisibility(View.VISIBLE);
		}
		
		// The list and adapter must exist before getPreHandleStore, because its reply callback
		// fills the list and notifies the adapter.
		this.recipeFeedbacks = new ArrayList<RecipeFeedback>();

		this.recipeFeedbackAdapter = new RecipeFeedbackAdapter(this.mContext, this.recipeFeedbacks);
		this.recipeFeedbackLV.setAdapter(this.recipeFeedbackAdapter);
		
		this.getPreHandleStore();
		
		this.drugName.setText(this.bookDrug.getDrugName());
		this.manufacturer.setText("生产厂家："+this.bookDrug.getManufacturer());
		this.quantity.setText("药品规格："+this.bookDrug.getQuantity());
		this.name.setText("姓名　　："+this.bookDrug.getName());
		this.num.setText("数量　　："+this.bookDrug.getDrugNum());
		this.phone.setText("联系电话："+this.bookDrug.getPhone());
		this.address.setText("联系地址："+this.bookDrug.getAddress());
	}
	
	private void initImageData()
	{
		ArrayList<String> recipeImages = new ArrayList<String>();

		String id = this.bookDrug.getPreId();
		File file;
		// For each image index from 1 up to RECIPE_IMG_MAX_SIZE, the extensions are tried in the
		// order .jpg, .jpeg, .png and the first file found wins; for index 2 the paths are
		// uploadDir/<preId>_2.jpg, then _2.jpeg, then _2.png.
		for (int i = 1; i <= ConfigConstants.RECIPE_IMG_MAX_SIZE; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				String path = "";
				switch (j)
				{
					case 0:
						path = this.uploadDir + "/" + id + "_" + i + ".jpg";
						break;
					case 1:
						path = this.uploadDir + "/" + id + "_" + i + ".jpeg";
						break;
					case 2:
						path = this.uploadDir + "/" + id + "_" + i + ".png";
						break;
					default:
						break;
				}
					
				file = new File(path);
				if (file.exists())
				{
					recipeImages.add("file://" + file.getPath());
					// This break leaves only the extension loop, so each index adds at most one
					// image and a gap at one index does not stop the later ones.
					break;
				}
			}
		}
		
		// Remote image URLs are used only when no local file matched at all, so local and remote
		// images are never mixed.
		if (recipeImages.size() == 0)
		{
			recipeImages.addAll(this.bookDrug.getImageUrls());
		}
		
		// popPager and the click listener are created only here, so a tap cannot reach
		// showPopPager while popPager is null.
		if (recipeImages.size() > 0)
		{
			this.popPager = new PagerViewPW(this.mContext, this.app, recipeImages);
			
			RecipeFeedbackImageAdapter recipeImageAdapter = new RecipeFeedbackImageAdapter(this.mContext, recipeImages, this.app);
			this.recycler.setAdapter(recipeImageAdapter);
			recipeImageAdapter.setmOnItemClickLitener(new RecipeImageOnClickListener());
			
			this.imageLL.setVisibility(View.VISIBLE);
		}
	}
	
	private void initTapeData()
	{
		// A local file named <preId>.mp3 in the tape directory is preferred over the order's tape
		// URL; the tape panel appears only if one of the two is non-empty.
		this.tapeUrl = this.tapeDir + "/" + this.bookDrug.getPreId() + ".mp3";
		
		File file = new File(this.tapeUrl);
		
		if (!file.exists())
		{
			this.tapeUrl = this.bookDrug.getTapeUrl();
		}
			
		if (!TextUtils.isEmpty(this.tapeUrl))
		{
			this.mediaUtils = new MediaUtils();
			this.mediaUtils.setPlayCompleteListener(new TapePlayCompletionListener());
			
			this.mediaUtils.setPlayErrorListener(new MediaPlayer.OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					setTapeStop();
					return false;
				}
			});
			
			this.tapeLL.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener()
	{
		this.recipeFeedbackLV.setOnItemClickListener(new RecipeOnItemClickListener());
		
		//录音播放或者暂停转换
		this.tapePlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button, flag and animation change here on the UI thread, and
				// playOrPauseByUrl toggles the player below, so the visible state depends on the
				// two staying in step.
				if (tapePlayFlag)
				{
					setTapeStop();
				}
				else
				{
					tapePlayBtn.setImageResource(R.drawable.ico_tape_pause);
					tapePlayFlag = true;
					// Pending frames are dropped first so repeated taps never run two loops; the
					// first frame, signal3 after 500 ms, then hands on to 1, 2, 3 and round again.
					tapePlayImgHandle.removeCallbacksAndMessages(null);
					tapePlayImgHandle.sendEmptyMessageDelayed(3, TAPE_PLAY_IMG_TIME);
				}
				
				// Each tap starts a new thread, so the player call never runs on the UI thread.
				new Thread()
				{
					@Override
					public void run()
					{
						mediaUtils.playOrPauseByUrl(tapeUrl);
						
					}
				}.start();
			}
		});
		
		this.noticeLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Tapping the failure or empty notice clears the shown rows and requests them
				// again.
				recipeFeedbacks.clear();
				getPreHandleStore();
			}
		});
	}
	
	/**获取处方单反馈**/
	private void getPreHandleStore()
	{
		this.closeToastMessage();
		
		// When offline no request is sent; the list is hidden and the notice with its refresh
		// button takes its place.
		if (!this.checkNetworkConnected(this.app))
		{
			this.noticeLL.setVisibility(View.VISIBLE);
			this.notice.setText("加载回复数据失败,请重试!");
			this.lvLL.setVisibility(View.GONE);
			this.refreshBtn.setVisibility(View.VISIBLE);
			return;
		}
		
		JSONObject requestParams = new JSONObject();
		// The request carries the logged-in user's name, nickname and token together with the
		// order's preID.
		User user = this.app.getLoginInfo();
		requestParams.put("loginName", user.getLoginName());
		requestParams.put("nickname", user.getNickname());
		requestParams.put("loginToken", user.getLoginToken());
		requestParams.put("preID", this.bookDrug.getPreId());
		
		WebServiceParams params = new WebServiceParams();
		params.setParam(requestParams.toJSONString());
		params.setMethod("getPreHandleStore");
		
		WebServiceClient.callWebService(params, new WebServiceResultHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// what 0 is success and 4 is a login failure; any other value falls to default,
				// whose place before case 4 does not affect matching.
				switch (msg.what)
				{
					case 0:
						String result = msg.obj.toString();
						JSONObject json = JSONArray.parseObject(result);
						JSONArray jsonArray = json.getJSONArray("dataList");
						
						// The reply replaces the earlier list, so a second request still pending
						// (onRestart before the first reply) does not add the rows again.
						bookDrug.getFeedbacks().clear();
						bookDrug.getFeedbacks().addAll(handleFeedbackData(jsonArray));
						
						recipeFeedbacks.clear();
						// The same RecipeFeedback objects go into both lists, so marking one read
						// in the click listener also changes the copy held by bookDrug.
						recipeFeedbacks.addAll(bookDrug.getFeedbacks());

						recipeFeedbackAdapter.notifyDataSetChanged();
						loadDataFlag = true;
						
						if (recipeFeedbackAdapter.getCount() == 0)
						{
							noticeLL.setVisibility(View.VISIBLE);
							notice.setText("暂无回复!");
							lvLL.setVisibility(View.GONE);
						}
						else
						{
							noticeLL.setVisibility(View.GONE);
							lvLL.setVisibility(View.VISIBLE);
						}
						refreshBtn.setVisibility(View.GONE);
						break;
					default:
						noticeLL.setVisibility(View.VISIBLE);
						lvLL.setVisibility(View.GONE);
						refreshBtn.setVisibility(View.VISIBLE);
						notice.setText("加载回复数据失败,请重试!");
						break;
					case 4:
						noticeLL.setVisibility(View.VISIBLE);
						lvLL.setVisibility(View.GONE);
						refreshBtn.setVisibility(View.VISIBLE);
						showToastMessage(R.string.login_failure);
						// After showing the login-failure toast, AppContext.loginFailure handles
						// the expired session.
						app.loginFailure(mContext);
						break;
				}
			}
		});
	}
	
	/**
	 * Builds one RecipeFeedback per dataList entry and stamps each with this order's preID. An
	 * empty appHdlContent marks a price quote (type 1) with totalPrice and the handDrugs rows; any
	 * other value is a text reply (type 2). A readFlag of 0 means unread and any other number
	 * means read.
	 */
	private ArrayList<RecipeFeedback> handleFeedbackData(JSONArray jsonArray)
	{
		ArrayList<RecipeFeedback> feedbacks = new ArrayList<RecipeFeedback>();
		
		for (int i=0;i<jsonArray.size();i++)
		{
			JSONObject json = jsonArray.getJSONObject(i);
			
			RecipeFeedback feedback = new RecipeFeedback();
			feedback.setPreId(this.bookDrug.getPreId());
			feedback.setStoreId(json.getString("storeID"));
			feedback.setStoreName(json.getString("storeName"));
			feedback.setAddress(json.getString("address"));
			feedback.setPhone(json.getString("phone"));
			feedback.setDisCode(json.getString("disCode"));
			
			// The store's x and y are stored as a Baidu-type coordinate.
			feedback.setCoordinate(new Coordinate(json.getDouble("x"), json.getDouble("y"), Coordinate.COORDINATE_TYPE_BAIDU));

			String appContent = json.getString("appHdlContent");

			if (json.getInteger("readFlag") == 0)//未阅读
			{
				feedback.setReadFlag(false);
			}
			else
			{
				feedback.setReadFlag(true);
			}

			if (TextUtils.isEmpty(appContent))//查询价格
			{
				feedback.setType(1);
				
				feedback.setTotalPrice(json.getFloat("totalPrice"));
				
				JSONArray array = json.getJSONArray("handDrugs");
				// Each handDrugs entry becomes one RecipeDrug holding name, manufacturer,
				// quantity, num, price and subTotal.
				for (int j=0;j<array.size();j++)
				{
					JSONObject json1 = array.getJSONObject(j);
					RecipeDrug drug = new RecipeDrug(json1.getString("name"), json1.getString("manufacturer"), json1.getString("quantity"), 
							json1.getInteger("num"), json1.getFloat("price"), json1.getFloat("subTotal"));
					feedback.addDrug(drug);
				}
			}
			else//反馈消息
			{
				feedback.setType(2);
				
				feedback.setAppHdlContent(appContent);
			}
			
			feedbacks.add(feedback);
		}
		
		return feedbacks;
	}
	
	/**录音播放动画**/
	private Handler tapePlayImgHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (tapePlayFlag)
			{
				switch (msg.what)
				{
					case 1:
						tapePlayImg.setImageResource(R.drawable.ico_tape_signal1);
						this.sendEmptyMessageDelayed(2, TAPE_PLAY_IMG_TIME);
						break;
					case 2:
						tapePlayImg.setImageResource(R.drawable.ico_tape_signal2);
						this.sendEmptyMessageDelayed(3, TAPE_PLAY_IMG_TIME);
						break;
					case 3:
						tapePlayImg.setImageResource(R.drawable.ico_tape_signal3);
						this.sendEmptyMessageDelayed(1, TAPE_PLAY_IMG_TIME);
						break;
				}
			}
		}
	};
	
	/**
	 * Resets only the button, the frame and the flag; callers that must also stop sound call
	 * mediaUtils.closePlay themselves.
	 */
	private void setTapeStop()
	{
		tapePlayBtn.setImageResource(R.drawable.ico_tape_play);
		tapePlayImg.setImageResource(R.drawable.ico_tape_signal3);
		tapePlayFlag = false;
	}
	
	private class TapePlayCompletionListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// When the tape ends the player is closed and the button returns to play, so the next
			// tap starts playback again.
			mediaUtils.closePlay();
			
			setTapeStop();
		}
	}
	
	private class RecipeOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position indexes recipeFeedbacks directly, the same list the adapter draws.
			RecipeFeedback feedback = recipeFeedbacks.get(position);
			
			if (feedback != null)
			{
				Intent intent = new Intent(mContext, RecipeFeedbackDetailActivity.class);
				intent.putExtra("recipeFeedback", (Parcelable) feedback);
				startActivity(intent);
				
				// The detail screen sends the read update to the server; this only marks the local
				// object, which onRestart then redraws.
				if (!feedback.getReadFlag())
				{
					feedback.setReadFlag(true);
				}
			}
		}
		
	}
	
	
	/**处方单点击事件**/
	private class RecipeImageOnClickListener implements RecipeFeedbackImageAdapter.OnItemClickLitener
	{
		@Override
		public void onItemClick(View view, int position)
		{
			// The pager and the image row were built from the same list, so the tapped position
			// opens the same image.
			popPager.showPopPager(parentView, position);
		}
	}
}
