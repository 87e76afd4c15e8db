/*
 * Shows a paged, pull-to-refresh list of messages of one type, fetched ten per page from the
 * getNewMsgs web service, and opens MessageDetailActivity for a tapped item. onCreate builds the
 * views first, then initData creates the adapter and starts the first load, and initListener
 * attaches the click, scroll and refresh handlers. Every load goes through loadLvNewsData. Its
 * success callback hands the parsed list to handleLvData and then updates the footer and an
 * integer tag on the list view that records whether more pages can be fetched. lvNewsData is the
 * list the adapter displays.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.adapter.listview.MessageAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Message;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 消息列表页
 */
public class MessageActivity extends BaseActivity {
    private Context mContext;
    protected AppContext appContext;
    /**
     * Running total of items received across pages, counting items later dropped as duplicates;
     * the next page number is derived from it.
     */
    private int lvNewsSumData;

    private PullToRefreshListView lvNews;
    private MessageAdapter lvNewsAdapter;

    /**
     * Shared with MessageAdapter: it is cleared and appended in place, then the adapter is
     * notified, and it is never reassigned.
     */
    private List<Message> lvNewsData = new ArrayList<>();
    private View lvNewsFooter;
    private TextView lvNewsFooterMore;
    private ProgressBar lvNewsFooterProgress;

    private TextView tvTtitle;
    /**
     * Message category sent to the server. 1, 2 or 3 pick the title; any other value leaves the
     * title unset but is still sent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置主界面布局
        setContentView(R.layout.activity_message);

        appContext = (AppContext) getApplication();
        mContext = this;

        //初始化控件
        initView();

        //初始化数据
        initData();

        //设置监听
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));

        tvTtitle = (TextView) findViewById(R.id.tvTtitle);

        // 初始化底部加载栏
        lvNewsFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvNewsFooterMore = (TextView) lvNewsFooter.findViewById(R.id.listview_foot_more);
        lvNewsFooterProgress = (ProgressBar) lvNewsFooter.findViewById(R.id.listview_foot_progress);

        lvNews = (PullToRefreshListView) findViewById(R.id.lvNews);

        // 添加底部栏
        lvNews.addFooterView(lvNewsFooter);
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                tvTtitle.setText("推送信息");
                break;
            case 2:
                tvTtitle.setText("广告");
                break;
            case 3:
                tvTtitle.setText("优惠信息");
                break;
        }

        // 初始化消息列表
        lvNewsAdapter = new MessageAdapter(this, lvNewsData, R.layout.listitem_message, appContext);
        lvNews.setAdapter(lvNewsAdapter);
        // Action codes passed to loadLvNewsData: 1 for the first load, 2 for pull-to-refresh and 3
        // for scrolling to the next page. The callbacks treat 4 like a refresh.
        loadLvNewsData(1, 1);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        // 列表item被点击
        lvNews.setOnItemClickListener(new LVOnItemClickListener());

        // 列表添加滚动事件
        lvNews.setOnScrollListener(new LVOnScrollListener());

        // 为下拉刷新控件添加监听器
        lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLvNewsData(1, 2);
            }
        });
    }

    /**
     * 处理界面数据变化
     * @param what 加载的数据条数
     * @param objtype 加载的数据类型
     * @param actiontype 加载动作类型
     */
    private void handleLvData(int what, List<Message> newslist,
                              int objtype, int actiontype) {
        // Only objtype 3 is handled. Actions 1, 2 and 4 replace the list and reset the total to
        // what. Action 3 adds what to the total and appends only messages whose id is not already
        // held, so an item repeated on a shifted page shows once.
        switch (actiontype) {
            case 1:
            case 2:
            case 4:
                switch (objtype) {
                    case 3:
                        lvNewsSumData = what;
                        lvNewsData.clear();// 先清除原有数据
                        lvNewsData.addAll(newslist);
                        break;
                }
                break;
            case 3:
                // 滚动加载：追加未重复的数据
                switch (objtype) {
                    case 3:
                        lvNewsSumData += what;
                        // The nested scan is quadratic: 10 new items against 50 held take up to
                        // 500 id comparisons.
                        if (lvNewsData.size() > 0) {
                            for (Message news1 : newslist) {
                                boolean b = false;
                                for (Message news2 : lvNewsData) {
                                    if (news1.getId() == news2
                                            .getId()) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvNewsData.add(news1);
                            }
                        } else {
                            lvNewsData.addAll(newslist);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 加载消息列表数据
     */
    private void loadLvNewsData(final int pageIndex,
                                final int action) {
        // When offline, no request is made and the list is put into its failed state for this
        // action.
        if (!appContext.isNetworkConnected()) {
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
            lvNews.dataLoadingFailed(this, lvNews, lvNewsFooterMore, lvNewsFooterProgress, action);
        } else {
            JSONObject requestParams = new JSONObject();
            requestParams.put("loginName", appContext.getLoginInfo().getLoginName());
            requestParams.put("loginToken", appContext.getLoginInfo().getLoginToken());
            requestParams.put("nickName", appContext.getIMEI());
            requestParams.put("type", type);
            JSONObject pageParams = new JSONObject();
            pageParams.put("currentPage", pageIndex);
            // This page size of 10 must match the 10 used in the callback's full-page test and in
            // the scroll listener's page calculation.
            pageParams.put("pageSize", 10);
            requestParams.put("pageInfo", pageParams);

            WebServiceParams params = new WebServiceParams();
            params.setParam(requestParams.toJSONString());
            params.setMethod("getNewMsgs");
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // A what of 0 carries the JSON text in obj; -1 and 0xffff are both reported as
                    // a load failure.
                    switch (msg.what) {
                        case 0:
                            //处理获取到的数据
                            String result = msg.obj.toString();
                            JSONObject jsonObject = JSONArray.parseObject(result);
                            // A missing dataList gives an empty list, so the screen still reaches
                            // its empty or full state.
                            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                            List<Message> list;
                            if (jsonArray != null) {
                                list = JSON.parseArray(jsonArray.toJSONString(), Message.class);
                            } else {
                                list = new ArrayList<>();
                            }

                            if (list.size() >= 0) {
                                handleLvData(list.size(), list, 3, action);
                                // A short page, say 7 items, marks the list full with tag 3 and
                                // stops further scroll loads. Exactly 10 items set tag 1, meaning
                                // more may follow.
                                if (list.size() < 10) {
                                    lvNews.setTag(3);
                                    lvNewsAdapter.notifyDataSetChanged();
                                    lvNewsFooterMore.setText(R.string.load_full);
                                } else if (list.size() == 10) {
                                    lvNews.setTag(1);
                                    lvNewsAdapter.notifyDataSetChanged();
                                    lvNewsFooterMore.setText(R.string.load_more);
                                }
                            }

                            // Tag 4 marks a list with nothing in it and overrides the full state
                            // set just above.
                            if (lvNewsAdapter.getCount() == 0) {
                                lvNews.setTag(4);
                                lvNewsFooterMore.setText(R.string.load_empty);
                            }
                            lvNewsFooterProgress.setVisibility(View.GONE);
                            // Pull-to-refresh stamps the header with the current date and time.
                            // Both refresh actions scroll back to the top.
                            if (action == 2) {
                                // 当获取下拉刷新数据时
                                lvNews.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                                        + DateFormat.getDateTimeInstance().format(new Date()));
                                lvNews.setSelection(0);
                            } else if (action == 4) {
                                lvNews.onRefreshComplete();
                                lvNews.setSelection(0);
                            }
                            break;
                        case -1:
                            UIHelper.ToastMessage(mContext, R.string.loading_data_failed);
                            lvNews.dataLoadingFailed(MessageActivity.this, lvNews, lvNewsFooterMore,
                                    lvNewsFooterProgress, action);
                            break;
                        case 0xffff:
                            UIHelper.ToastMessage(mContext, R.string.loading_data_failed);
                            lvNews.dataLoadingFailed(mContext, lvNews, lvNewsFooterMore, lvNewsFooterProgress, action);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 消息列表项被单击事件
     *
     */
    private class LVOnItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Position 0 and the footer carry no message.
            if (position == 0 || view == lvNewsFooter) return;
            Message message = null;

            // 判断是否是TextView
            if (view instanceof TextView) {
                message = (Message) view.getTag();
            } else {
                TextView tv = (TextView) view.findViewById(R.id.news_title);
                message = (Message) tv.getTag();
            }
            if (message == null) return;

            // 跳转到消息详情界面
            Intent intent = new Intent();
            intent.setClass(MessageActivity.this, MessageDetailActivity.class);
            intent.putExtra("message", message);
            startActivity(intent);
        }
    }

    /**
     * 监听listview滚动情况
     *
     */
    private class LVOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 底部自动加载更多
            lvNews.onScrollStateChanged(view, scrollState);

            if (lvNewsData.isEmpty()) return;

            // 判断是否滚动到底部
            boolean scrollEnd = false;
            // If getPositionForView throws, the footer is treated as not visible, so nothing
            // loads.
            try {
                if (view.getPositionForView(lvNewsFooter) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            // Loading starts only from tag 1. Setting tag 2 before the request keeps repeated
            // scroll events from asking for the same page twice.
            int lvDataState = StringUtils.toInt(lvNews.getTag());
            if (scrollEnd && lvDataState == 1) {
                lvNews.setTag(2);
                lvNewsFooterMore.setText(R.string.load_ing);
                lvNewsFooterProgress.setVisibility(View.VISIBLE);
                // 下一页：已收到的条数 / 10 + 1
                int pageIndex = lvNewsSumData / 10 + 1;

                loadLvNewsData(pageIndex, 3);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Forwarded unchanged to the list view's own scroll handling.
            lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
