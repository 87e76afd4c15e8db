/*
 * Shows the signed-in user's feedback messages as a paged list with pull-to-refresh,
 * scroll-to-load-more, and a tap that opens the detail screen. Each load goes through
 * loadLvFeedbackData, which posts the login fields plus page info to the "getLeaveMsgs" web
 * method. Its result handler merges the returned page into lvFeedbackData through handleLvData.
 * The list view's tag holds the paging state: 1 more available, 2 loading, 3 all loaded, 4 empty.
 * The scroll listener only requests the next page while the tag is 1.
 */
package com.albevel.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.FeedbackAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Feedback;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackListActivity extends BaseActivity {

    protected AppContext appContext;
    private PullToRefreshListView lvFeedback;
    private FeedbackAdapter lvFeedbackAdapter;
    /**
     * This single list instance is handed to the adapter, so handleLvData always mutates it in
     * place and never replaces it; the adapter then only needs notifyDataSetChanged.
     */
    private List<Feedback> lvFeedbackData = new ArrayList<Feedback>();
    private View lvFeedbackFooter;
    private TextView lvFeedbackFooterMore;
    private ProgressBar lvFeedbackFooterProgress;
    /**
     * Running count of items received so far, counted before duplicates are dropped. The next page
     * number is derived from it, so it must advance by exactly what each response returned.
     */
    private int lvFeedbackSumData;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);

        appContext = (AppContext) getApplication();
        mContext = this;
        initView();
        // Action 1 marks the initial load; it replaces any list content just like a refresh.
        loadLvFeedbackData(1, 1);
    }

    private void initView() {
        // 返回监听事件
        ((ImageView) findViewById(R.id.back)).setOnClickListener(UIHelper
                .finish(this));

        lvFeedbackAdapter = new FeedbackAdapter(this, lvFeedbackData,
                R.layout.listitem_myfeedback);
        // The footer both shows the load status text and spinner and acts as the marker for
        // detecting that the user has scrolled to the bottom.
        lvFeedbackFooter = getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        lvFeedbackFooterMore = (TextView) lvFeedbackFooter
                .findViewById(R.id.listview_foot_more);
        lvFeedbackFooterProgress = (ProgressBar) lvFeedbackFooter
                .findViewById(R.id.listview_foot_progress);
        lvFeedback = (PullToRefreshListView) findViewById(R.id.listview);
        lvFeedback.addFooterView(lvFeedbackFooter);
        lvFeedback.setAdapter(lvFeedbackAdapter);
        lvFeedback
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 and the footer are not feedback rows, so taps on them open
                        // nothing.
                        if (position == 0 || view == lvFeedbackFooter)
                            return;

                        Feedback feedback = null;
                        // The Feedback is read from the tag of the tapped view when it is itself a
                        // TextView, otherwise from the tag of its feedback_title child; rows
                        // without a tag are ignored.
                        if (view instanceof TextView) {
                            feedback = (Feedback) view.getTag();
                        } else {
                            TextView tv = (TextView) view
                                    .findViewById(R.id.feedback_title);
                            feedback = (Feedback) tv.getTag();
                        }
                        if (feedback == null)
                            return;

                        // 跳转到留言详情
                        Intent intent = new Intent();
                        intent.setClass(FeedbackListActivity.this,
                                FeedbackDetailActivity.class);
                        intent.putExtra("feedback", feedback);
                        startActivity(intent);
                    }
                });
        lvFeedback
                .setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Scroll events are forwarded to the list itself first so its
                        // pull-to-refresh handling still sees them.
                        lvFeedback.onScrollStateChanged(view, scrollState);

                        // 数据为空--不用继续下面代码了
                        if (lvFeedbackData.isEmpty())
                            return;

                        // 判断是否滚动到底部
                        boolean scrollEnd = false;
                        // The bottom is reached when the footer's position equals the last visible
                        // position; getPositionForView can throw, and that case is treated as not
                        // at the end.
                        try {
                            if (view.getPositionForView(lvFeedbackFooter) == view
                                    .getLastVisiblePosition())
                                scrollEnd = true;
                        } catch (Exception e) {
                            scrollEnd = false;
                        }

                        // A tag that is not 1 blocks loading more: 2 means a request is already
                        // running, 3 means everything has been loaded, 4 means the list is empty.
                        int lvDataState = StringUtils.toInt(lvFeedback.getTag());
                        if (scrollEnd && lvDataState == 1) {
                            // The tag is switched to 2 before the request starts, so further
                            // scroll events cannot start a second request for the same page.
                            lvFeedback.setTag(2);
                            lvFeedbackFooterMore
                                    .setText(R.string.load_ing);
                            lvFeedbackFooterProgress
                                    .setVisibility(View.VISIBLE);
                            // 当前pageIndex
                            int pageIndex = lvFeedbackSumData / 10 + 1;
                            // Action 3 appends. Example: after 20 items, 20 / 10 + 1 = 3 requests
                            // the third page of 10; after 7 items the tag is already 3, so this
                            // line is not reached.
                            loadLvFeedbackData(pageIndex,
                                    3);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        lvFeedback.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }
                });
        lvFeedback.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 with action 2, which replaces the current
                // list.
                loadLvFeedbackData(1, 2);
            }
        });
    }

    /**
     * 处理留言列表数据
     */
    private void handleLvData(int what, List<Feedback> newsList, int objtype,
                              int actiontype) {
        // Actions 1, 2 and 4 replace the list and reset the item count to this page's size; action
        // 3 appends. Only objtype 3 is acted on, and every caller passes 3.
        switch (actiontype) {
            case 1:// 首次加载
            case 2:// 下拉刷新
            case 4:
                switch (objtype) {
                    case 3:
                        lvFeedbackSumData = what;
                        lvFeedbackData.clear();
                        lvFeedbackData.addAll(newsList);
                        break;
                }
                break;
            case 3:// 上拉加载更多
                switch (objtype) {
                    case 3:
                        // The count grows by the full page size even if some rows are dropped
                        // below as duplicates, so the next page index keeps moving forward.
                        lvFeedbackSumData += what;
                        // Each new row is kept only if no row already in the list has an equal id
                        // (compared with ==). This makes appending cost new-rows times
                        // existing-rows comparisons.
                        if (lvFeedbackData.size() > 0) {
                            for (Feedback news1 : newsList) {
                                boolean b = false;
                                for (Feedback news2 : lvFeedbackData) {
                                    if (news1.getId() == news2.getId()) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvFeedbackData.add(news1);
                            }
                        } else {
                            lvFeedbackData.addAll(newsList);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 加载留言数据
     */
    private void loadLvFeedbackData(final int pageIndex, final int action) {
        // Without a network connection no request is sent; dataLoadingFailed is given the action
        // so the list can reset its loading indicators for that kind of load.
        if (!appContext.isNetworkConnected()) {
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
            lvFeedback.dataLoadingFailed(mContext, lvFeedback,
                    lvFeedbackFooterMore, lvFeedbackFooterProgress, action);
        } else {
            // 查询留言列表
            JSONObject requestParams = new JSONObject();
            requestParams.put("loginName", appContext.getLoginInfo()
                    .getLoginName());
            requestParams.put("loginToken", appContext.getLoginInfo()
                    .getLoginToken());
            // The "nickname" field is filled with appContext.getIMEI(), not with a name from the
            // login info.
            requestParams.put("nickname", appContext.getIMEI());
            requestParams.put("password", appContext.getLoginInfo()
                    .getPassword());
            JSONObject pageParams = new JSONObject();
            pageParams.put("currentPage", pageIndex);
            // The page size of 10 must match the divisor used for the next page index and the size
            // checks in the result handler.
            pageParams.put("pageSize", 10);
            requestParams.put("pageInfo", pageParams);
            WebServiceParams params = new WebServiceParams();
            params.setParam(requestParams.toJSONString());
            params.setMethod("getLeaveMsgs");
            WebServiceClient.callWebService(params,
                    new WebServiceResultHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // A result code of 0 carries the JSON response text in msg.obj; 4
                            // means the login was rejected; -1 and 65535 are general failures.
                            // Other codes change nothing, so the footer and refresh indicators
                            // stay as they were.
                            switch (msg.what) {
                                case 0:
                                    String result = msg.obj.toString();
                                    // Only the "dataList" array of the response is used, mapped
                                    // onto Feedback objects.
                                    JSONArray jsonArray = JSONArray.parseObject(result)
                                            .getJSONArray("dataList");
                                    List<Feedback> list = JSON.parseArray(
                                            jsonArray.toJSONString(), Feedback.class);
                                    if (list.size() >= 0) {
                                        handleLvData(list.size(), list, 3, action);
                                        // A short page means there is nothing more to fetch, so
                                        // the tag becomes 3. A full page of exactly 10 sets the
                                        // tag back to 1, so the next scroll to the bottom loads
                                        // the next page.
                                        if (list.size() < 10) {
                                            lvFeedback.setTag(3);
                                            lvFeedbackAdapter.notifyDataSetChanged();
                                            lvFeedbackFooterMore
                                                    .setText(R.string.load_full);
                                        } else if (list.size() == 10) {
                                            lvFeedback.setTag(1);
                                            lvFeedbackAdapter.notifyDataSetChanged();
                                            lvFeedbackFooterMore
                                                    .setText(R.string.load_more);
                                        }
                                    }
                                    // This is checked after the merge, so the tag becomes 4 only
                                    // when the whole list is empty, not merely the last page.
                                    if (lvFeedbackAdapter.getCount() == 0) {
                                        lvFeedback.setTag(4);
                                        lvFeedbackFooterMore
                                                .setText(R.string.load_empty);
                                    }
                                    lvFeedbackFooterProgress.setVisibility(View.GONE);
                                    // Pull-to-refresh (action 2) ends with an "updated" label
                                    // followed by the current time. Action 4 ends the refresh
                                    // without a label. In both cases the list scrolls back to the
                                    // top.
                                    if (action == 2) {
                                        lvFeedback
                                                .onRefreshComplete(getString(R.string.pull_to_refresh_update)
                                                        + new Date().toLocaleString());
                                        lvFeedback.setSelection(0);
                                    } else if (action == 4) {
                                        lvFeedback.onRefreshComplete();
                                        lvFeedback.setSelection(0);
                                    }
                                    break;
                                case 4:
                                    UIHelper.ToastMessage(mContext,
                                            R.string.login_failure);
                                    // A rejected login is handed to appContext.loginFailure, and
                                    // the list is told the load failed so its loading indicators
                                    // reset.
                                    appContext.loginFailure(mContext);
                                    lvFeedback.dataLoadingFailed(
                                            FeedbackListActivity.this, lvFeedback,
                                            lvFeedbackFooterMore,
                                            lvFeedbackFooterProgress, action);
                                    break;
                                case -1:
                                case 65535:
                                    UIHelper.ToastMessage(mContext,
                                            R.string.loading_data_failed);
                                    lvFeedback.dataLoadingFailed(
                                            FeedbackListActivity.this, lvFeedback,
                                            lvFeedbackFooterMore,
                                            lvFeedbackFooterProgress, action);
                                    break;
                            }
                        }
                    });
        }
    }
}
