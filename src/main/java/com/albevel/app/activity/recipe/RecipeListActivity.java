/*
 * Shows the logged-in user's pending prescriptions in a pull-to-refresh list, loaded ten rows per
 * page from the getPreHandleRet web service. onResume, pull-to-refresh and two broadcasts reset
 * currentPage to 1 and call getListData, which replaces the rows. Scrolling to the footer
 * increments the page and appends instead. The list view's tag holds the load state that decides
 * whether a scroll may fetch more, and the footer text follows it. Tapping a row opens
 * RecipeFeedbackActivity with that row's BookDrug.
 */
package com.albevel.app.activity.recipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.RecipeAdapter;
import com.albevel.app.api.PageInfoParam;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.BookDrug;
import com.albevel.app.bean.User;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.StringUtils;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 智能处方-待处理处方
 */
public class RecipeListActivity extends BaseActivity {
	private AppContext appContext;
	private Context mContext;
	private PullToRefreshListView recipeLV;
	private TextView footerInfo;
	private ProgressBar footerProgress;
	private View footerLayout;
	/**
	 * Page number sent in pageInfo. Every full reload resets it to 1, and only the scroll listener
	 * increments it before an append.
	 */
	private int currentPage = 1;
	/**
	 * Backing list shared with recipeAdapter and changed in place, so the adapter shows the
	 * changes after notifyDataSetChanged.
	 */
	private ArrayList<BookDrug> recipes;
	private RecipeAdapter recipeAdapter;
	
	public static final String BROAD_SET_REPLYNUM = "recipe.feedback.replyNum";
	
	private PreferenceUtil preferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_list);
		appContext = (AppContext) getApplication();
		mContext = this;
		preferenceUtil = new PreferenceUtil(this);
		initView();
		initData();
		initListener();
		IntentFilter intentFilter = new IntentFilter(
				"new.message.state.action");
		// Receivers are registered here, once, and unregistered in onDestroy.
		registerReceiver(newRecipeReceiver, intentFilter);
		IntentFilter onRefreshFilter = new IntentFilter(
				"on_refresh_action");
		registerReceiver(onRefreshReceiver, onRefreshFilter);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Clears the per-user "<loginName>_recipe" preference flag, the same key newRecipeReceiver
		// clears, then reloads the first page each time the screen returns to the foreground.
		preferenceUtil.putBoolean(appContext.getLoginInfo().getLoginName() + "_recipe", false);
		currentPage = 1;
		getListData(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newRecipeReceiver);
		unregisterReceiver(onRefreshReceiver);
	}
	
	private void initView() {
		recipeLV = (PullToRefreshListView) findViewById(R.id.id_Recipe_Feedback_LV);
		footerLayout = getLayoutInflater().inflate(R.layout.listview_footer,
				null, false);
		footerInfo = (TextView) footerLayout
				.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerLayout
				.findViewById(R.id.listview_foot_progress);
		// onCreate calls initView before initData, so the footer is attached before setAdapter.
		// The scroll listener later compares the footer's position with the last visible one.
		recipeLV.addFooterView(footerLayout);
	}

	private void initData() {
		recipes = new ArrayList<BookDrug>();
		recipeAdapter = new RecipeAdapter(mContext, recipes);
		recipeLV.setAdapter(recipeAdapter);
	}

	private void initListener() {
		recipeLV.setOnItemClickListener(new RecipeOnItemClickListener());
		recipeLV.setOnScrollListener(new RecipeOnScrollListener());
		recipeLV.setOnRefreshListener(new RecipeOnRefreshListener());
	}

	/**
	 * Action records what started the load: 1 from onResume, 2 from a refresh or a broadcast, 3
	 * from a scroll. It decides whether rows are replaced or appended, and it is passed on to
	 * loadingEnd or dataLoadingFailed.
	 */
	private void getListData(final int action) {
		// When offline, no request is sent, and the list is told the load failed so its refresh or
		// footer indicator stops.
		if (!appContext.isNetworkConnected()) {
			showToastMessage(R.string.network_not_connected);
			recipeLV.dataLoadingFailed(mContext, recipeLV, footerInfo,
					footerProgress, action);
			return;
		}
		JSONObject requestParams = new JSONObject();
		User user = appContext.getLoginInfo();
		requestParams.put("loginName", user.getLoginName());
		requestParams.put("nickname", user.getNickname());
		requestParams.put("loginToken", user.getLoginToken());
		requestParams.put("pageInfo", new PageInfoParam(currentPage, 10));
		WebServiceParams params = new WebServiceParams();
		params.setParam(requestParams.toJSONString());
		params.setMethod("getPreHandleRet");
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 carries the JSON response text in obj. 4 runs the login-failure handling,
				// and any other code is shown as a generic load failure.
				switch (msg.what) {
				case 0:
					String result = msg.obj.toString();
					JSONArray jsonArray = JSONArray.parseObject(result).getJSONArray("dataList");
					ArrayList<BookDrug> list = handleJsonData(jsonArray);
					if (list.size() >= 0) {
						// a scroll load (action 3) appends, everything else replaces the list
						if (action != 3) {
							recipes.clear();
						}
						recipes.addAll(list);
						// A short page means no more rows. For example, 7 rows set tag 3 and the
						// full-load footer, so later scrolls fetch nothing. Exactly 10 rows set
						// tag 1, which lets the next scroll request page currentPage + 1.
						if (list.size() < 10) {
							recipeLV.setTag(3);
							recipeAdapter.notifyDataSetChanged();
							footerInfo.setText(R.string.load_full);
						} else if (list.size() == 10) {
							recipeLV.setTag(1);
							recipeAdapter.notifyDataSetChanged();
							footerInfo.setText(R.string.load_more);
						}
					}
					// Checked after the merge, so a replacement that leaves no rows overrides the
					// tag with 4 and shows the empty message.
					if (recipeAdapter.getCount() == 0) {
						recipeLV.setTag(4);
						footerInfo.setText(R.string.load_empty);
					}
					recipeLV.loadingEnd(mContext, recipeLV, footerProgress, action);
					break;
				case 4:
					showToastMessage(R.string.login_failure);
					appContext.loginFailure(mContext);
					recipeLV.dataLoadingFailed(mContext, recipeLV, footerInfo,	footerProgress, action);
					break;
				default:
					showToastMessage(R.string.loading_data_failed);
					recipeLV.dataLoadingFailed(mContext, recipeLV, footerInfo,
							footerProgress, action);
					break;
				}
			}
		});
	}

	private ArrayList<BookDrug> handleJsonData(JSONArray jsonArray) {
		ArrayList<BookDrug>  list = new ArrayList<BookDrug>();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			BookDrug drug = new BookDrug(json);
			list.add(drug);
		}
		return list;
	}

	private class RecipeOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			recipeLV.onScrollStateChanged(view, scrollState);
			if (recipes.isEmpty()) {
				return;
			}
			boolean scrollEnd = false;
			// Any exception while locating the footer counts as not being at the end.
			try {
				if (view.getPositionForView(footerLayout) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}
			int lvDataState = StringUtils.toInt(recipeLV.getTag());
			// Only tag 1 starts a load. Setting tag 2 at once keeps further scroll events from
			// sending a second request until the response sets a new tag.
			if (scrollEnd
					&& lvDataState == 1) {
				recipeLV.setTag(2);
				footerInfo.setText(R.string.load_ing);
				footerProgress.setVisibility(View.VISIBLE);
				currentPage++;
				getListData(3);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			recipeLV.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	private class RecipeOnRefreshListener implements PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			currentPage = 1;
			getListData(2);
		}
	}

	private class RecipeOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 and the footer are not data rows. Other positions are one ahead of their
			// index in recipes, so position 1 maps to recipes.get(0).
			if (position == 0 || view == footerLayout)
				return;
			BookDrug recipe = recipes.get(position - 1);
			Intent intent = new Intent(mContext, RecipeFeedbackActivity.class);
			intent.putExtra("recipe", recipe);
			startActivity(intent);
		}
	}
	
	/**
	 * Decrements the reply count of each loaded recipe whose preId equals the broadcast's preId,
	 * then redraws the list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			
			String preId = intent.getStringExtra("preId");
			
			for(BookDrug d:recipes)
			{
				int num = d.getReplyNum();
				if(d.getPreId().equals(preId))
				{
					d.setReplyNum((num-1));
					recipeAdapter.notifyDataSetChanged();	
				}
			}
			
		}
	};
	
	private BroadcastReceiver newRecipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra reads as DEFUALT_TYPE. Only RECIPE_TYPE reloads page 1 and
			// clears the same preference flag as onResume.
			int type = intent.getIntExtra("type", JPushConstants.DEFUALT_TYPE);
			if (type == JPushConstants.RECIPE_TYPE) {
				currentPage = 1;
				getListData(2);
				preferenceUtil.putBoolean(appContext.getLoginInfo().getLoginName() + "_recipe", false);
			}
		}
	};
	
	/**
	 * 刷新列表
	 */
	private BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on on_refresh_action reloads from page 1 and replaces the current
			// rows.
			currentPage = 1;
			getListData(2);
		}
	};
}
