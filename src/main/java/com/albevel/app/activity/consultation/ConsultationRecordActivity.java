/*
 * Lists the user's consultation records in a pull-to-refresh list, loading them ten per page
 * through getConsultations. Every load goes through getRecordData with an action: 1 for the first
 * load, 2 for a refresh, either pulled or on return to the screen, and 3 for the next page.
 * handleData appends for action 3 and replaces the list otherwise. The list view's tag carries the
 * paging state that decides whether reaching the last row asks for another page. Tapping a row
 * opens the chat for that consultation.
 */
package com.albevel.app.activity.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.widget.refreshable.ILoadingLayout;
import com.albevel.app.widget.refreshable.PullToRefreshBase;
import com.albevel.app.widget.refreshable.PullToRefreshListView;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.ConsultationRecordAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.ConsultationRecord;
import com.albevel.app.bean.User;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;

public class ConsultationRecordActivity extends BaseActivity {

    private Context mContext;
    private AppContext appContext;
    private ConsultationRecordAdapter recordAdapter;
    private PullToRefreshListView listView;
    /**
     * Last page requested; it is raised before a next-page load and lowered again by pageFailed if
     * that load fails.
     */
    private int currentPage;
    /**
     * Backing list shared with the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ConsultationRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_record);
        initView();
        initData();
        initListener();

        // Action 1 takes the replace path in handleData, as a refresh does.
        getRecordData(1,1);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads page 1 when the user comes back, e.g. from the chat screen, so changed statuses
        // show.
        getRecordData(1,2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        listView = (PullToRefreshListView)findViewById(R.id.id_Consultation_Record_LV);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Labels only the start (top) loading layout, since the mode set above allows only pulling
        // from the top.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setReleaseLabel("放开刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
    }

    private void initData(){
        appContext = (AppContext)getApplication();
        mContext = this;
        records = new ArrayList<>();
        recordAdapter = new ConsultationRecordAdapter(this,records);
        listView.setAdapter(recordAdapter);
    }

    private void initListener(){
        listView.setOnRefreshListener(new ListViewOnRefreshListener());
        listView.setOnLastItemVisibleListener(new ListOnLastItemListener());
        listView.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    /**
     * pageIndex is 1-based. action selects how handleData merges the result and whether pageFailed
     * rolls paging back.
     */
    public void getRecordData(final int pageIndex,final int action){
        if (!appContext.isNetworkConnected()) {
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
            pageFailed(action);
            // Ends any pull-refresh spinner even though no request was sent.
            listView.onRefreshComplete();
            return;
        }
        JSONObject pageJson = new JSONObject();
        pageJson.put("currentPage", pageIndex);
        pageJson.put("pageSize", 10);
        JSONObject json = new JSONObject();
        User user = appContext.getLoginInfo();
        json.put("loginName",user.getLoginName());
        json.put("loginToken",user.getLoginToken());
        json.put("nickname",user.getNickname());
        json.put("pageInfo", pageJson);
        WebServiceParams params = new WebServiceParams();
        params.setParam(json.toJSONString());
        params.setMethod("getConsultations");
        WebServiceClient.callWebService(params,new WebServiceResultHandler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        String result = msg.obj.toString();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        if(jsonObject != null){
                            JSONArray array = jsonObject.getJSONArray("dataList");
                            if(array != null){
                                ArrayList<ConsultationRecord> consultationRecords = new ArrayList<>();
                                for(int i=0;i<array.size();i++){
                                    consultationRecords.add(getRecord(array.getJSONObject(i)));
                                }
                                handleData(consultationRecords,action);
                                // 1: more pages may follow, 3: last page, 4: no records
                                if(consultationRecords.size() == 10){
                                    listView.setTag(1);
                                }else{
                                    listView.setTag(3);
                                }
                                if(recordAdapter.getCount() == 0){
                                    listView.setTag(4);
                                }
                            }
                        }
                        break;
                    }
                    case 4:{
                        UIHelper.ToastMessage(mContext, R.string.login_failure);
                        pageFailed(action);
                        break;
                    }
                    default: {
                        UIHelper.ToastMessage(mContext,"加载咨询记录失败!!");
                        pageFailed(action);
                        break;
                    }
                }
                // Runs for every reply so the refresh indicator never stays spinning.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * A next page (action 3) that did not load is asked for again when the last row shows next.
     */
    private void pageFailed(int action){
        if(action == 3){
            // Undoes the increment made in ListOnLastItemListener. If page 3 fails, currentPage
            // returns to 2 and the tag goes back to 1, so page 3 is asked for again.
            currentPage--;
            listView.setTag(1);
        }
    }

    private void handleData(ArrayList<ConsultationRecord> list,int action){
        switch (action){
            case 3: {
                // Next-page rows are appended, skipping any already shown by equals. For example,
                // if a page of 10 has 2 rows already present, 8 are added.
                if(records.size() > 0){
                    for(ConsultationRecord record1 : list){
                        boolean flag = false;
                        for(ConsultationRecord record2 : records){
                            if(record2.equals(record1)){
                                flag = true;
                                break;
                            }
                        }
                        if(!flag){
                            records.add(record1);
                        }
                    }
                }else{
                    records.addAll(list);
                }
                break;
            }
            default: {
                // Refresh and first load replace the list and reset paging to page 1.
                currentPage = 1;
                this.records.clear();
                this.records.addAll(list);
                break;
            }
        }
        recordAdapter.notifyDataSetChanged();
    }

    private ConsultationRecord getRecord(JSONObject json){
        JSONArray jsonArray = json.getJSONArray("techNames");
        ArrayList<String> offices = new ArrayList<>();
        // Each techNames entry is kept as its string form for the record's office list.
        for(int i=0;i<jsonArray.size();i++){
            offices.add(jsonArray.get(i).toString());
        }
        return new ConsultationRecord(
                json.getString("consulID"),
                json.getString("createDate"),
                json.getString("homeAddress"),
                json.getString("workUnit"),
                json.getString("hos"),
                json.getString("realName"),
                json.getInteger("demandCode"),
                json.getString("phone"),
                offices,
                json.getString("illnessName"),
                json.getInteger("status") == 1
        );
    }


    private class ListViewOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            getRecordData(1,2);
        }

        /**
         * Left empty because the mode is PULL_FROM_START; further pages are loaded through the
         * last-item listener instead.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    }

    private class ListOnLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Only tag 1 (more pages may follow) starts a load. Setting tag 2 first stops repeated
            // last-row events from requesting the same page twice while it loads.
            int tab =  StringUtils.toInt(listView.getTag());
            if(tab == 1){
                listView.setTag(2);
                currentPage++;
                getRecordData(currentPage,3);
            }
        }
    }

    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is one ahead of the records index, so position 1 maps to
            // records[0].
            ConsultationRecord record = records.get(position - 1);
            Intent intent = new Intent(mContext,ConsultationChatActivity.class);
            intent.putExtra("consulId",record.getConsulId());
            startActivity(intent);
        }
    }

}
