/*
 * Lists the current drug-giving events fetched from the server and lets the user open one or make
 * a bespeak request. The whole list is reloaded on creation and on each pull-to-refresh, and the
 * adapter's backing list is replaced in place. Item taps open the detail screen with type 1, and
 * the bespeak text opens the bespeak input. Any child screen that returns RESULT_OK makes this
 * activity send the "apply_success_action" broadcast.
 */
package com.albevel.app.activity.givemedical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.GiveMedicalListAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 近期送药活动
 */

public class GiveMedicalEventsListActivity extends BaseActivity {
    private AppContext appContext;
    private Context mContext;
    private TextView bespeakTV;
    private View lvFooter;
    private TextView lvFooterContent;
    private GiveMedicalListAdapter listAdapter;
    private PullToRefreshListView listView;
    private ProgressBar lvFooterProgress;
    /**
     * Backing list shared with the adapter; it is cleared and refilled rather than replaced, so
     * the adapter keeps seeing the same object.
     */
    private ArrayList<GiveMedicalEvent> events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical_events_list);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the detail screen and the bespeak input are started for a result, so a successful
        // signup or bespeak from either ends up as this broadcast.
        if (resultCode == RESULT_OK)
            sendBroadcast(new Intent("apply_success_action"));
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        bespeakTV = (TextView) findViewById(R.id.id_Give_Medical_Events_List_Bespeak);
        listView = (PullToRefreshListView) findViewById(R.id.id_Give_Medical_Events_List_LV);
        lvFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvFooterContent = (TextView) lvFooter.findViewById(R.id.listview_foot_more);
        lvFooterProgress = (ProgressBar) lvFooter.findViewById(R.id.listview_foot_progress);
        // The footer is added before setAdapter runs in initData, which older ListView versions
        // require for a footer to appear.
        listView.addFooterView(lvFooter);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        events = new ArrayList<>();
        // The adapter holds the same events list that getEventData refills.
        listAdapter = new GiveMedicalListAdapter(appContext, getLayoutInflater(), events, listView);
        listView.setAdapter(listAdapter);
        // Action 1 marks the first load and onRefresh uses 2; both are only passed through to the
        // list's loading-end and failure helpers.
        getEventData(1);
    }

    private void initListener() {
        bespeakTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin(appContext)) {
                    Intent intent = new Intent(mContext, GiveMedicalBespeakInputActivity.class);
                    // false opens the bespeak input for a new request rather than an update.
                    intent.putExtra("updateFlag", false);
                    startActivityForResult(intent, GiveMedicalActivity.APPLY_SUCCESS_CODE);
                }
            }
        });
        listView.setOnItemClickListener(new ListItemOnclickListener());
        listView.setOnRefreshListener(new GiveMedicalRefreshListener());
    }

    private void getEventData(final int action) {
        if (checkNetworkConnected(appContext)) {
            // No request body is sent; every event comes back in one response, with no paging.
            WebServiceParams params = new WebServiceParams(null, "getAllActivity");
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        // Cleared only after a successful reply, so a failed refresh keeps the
                        // previous events on screen.
                        events.clear();
                        JSONArray array = JSONObject.parseObject(msg.obj.toString()).getJSONArray("dataList");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            events.add(new GiveMedicalEvent(json));
                        }
                        listAdapter.notifyDataSetChanged();
                        // The footer shows the empty message when dataList had no entries, the
                        // full message otherwise.
                        if (listAdapter.getCount() == 0) {
                            lvFooterContent.setText(R.string.load_empty);
                        } else {
                            lvFooterContent.setText(R.string.load_full);
                        }
                        listView.loadingEnd(mContext, listView, lvFooterProgress, action);
                    } else {
                        showToastMessage("获取活动失败，请重试!!");
                        listView.dataLoadingFailed(mContext, listView, lvFooterContent, lvFooterProgress, action);
                    }
                }
            });
        } else {
            // Offline, no request is made and the list gets the same failure call as a server
            // error, without the toast.
            listView.dataLoadingFailed(mContext, listView, lvFooterContent, lvFooterProgress, action);
        }
    }

    private class GiveMedicalRefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            getEventData(2);
        }
    }

    private class ListItemOnclickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 忽略下拉头部和底部加载视图的点击
            if (position == 0 || view == lvFooter) {
                return;
            }
            // Position 0 is the pull-to-refresh header, so rows are shifted by one: position 1
            // maps to events.get(0).
            GiveMedicalEvent event = events.get(position - 1);
            Intent intent = new Intent(mContext, GiveMedicalEventDetailActivity.class);
            intent.putExtra("event", event);
            intent.putExtra("type", 1);
            startActivityForResult(intent, GiveMedicalActivity.APPLY_SUCCESS_CODE);
        }
    }

    /**
     * Clickable text with the same effect as tapping bespeakTV, but without the login check; it
     * draws in the link colour with no underline.
     */
    private class TextClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, GiveMedicalBespeakInputActivity.class);
            intent.putExtra("updateFlag", false);
            startActivityForResult(intent, GiveMedicalActivity.APPLY_SUCCESS_CODE);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
