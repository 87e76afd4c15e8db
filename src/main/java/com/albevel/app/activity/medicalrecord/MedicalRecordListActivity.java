/*
 * Shows the user's medical records in a pull-to-refresh list, loaded ten per page from the
 * "getCases" web service with the logged-in user's login name, nickname and token. Every load goes
 * through getMedicalData with an action code: 1 for the first load, 2 for pull-to-refresh,
 * deletion and the "on_refresh_action" broadcast, and 3 for the next page when the footer scrolls
 * into view. handleLvData replaces the list for actions 1 and 2 and appends for action 3. The list
 * view's tag carries the load state that the response handler and the scroll listener share.
 * Tapping a row opens the detail screen, while a long press asks to delete the record through the
 * "deleCase" service and then reloads the first page.
 */
package com.albevel.app.activity.medicalrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.albevel.app.adapter.listview.MedicalRecordsAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.bean.User;
import com.albevel.app.util.StringUtils;
import com.albevel.app.widget.PullToRefreshListView;
import com.albevel.app.widget.dialog.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历列表页面
 *
 */
public class MedicalRecordListActivity extends BaseActivity {

    private PullToRefreshListView medicalLv;
    private Context mContext;
    /**
     * Page last requested. Load-more increments it before the request, and a replacing load sets
     * it back to 1.
     */
    private int currentPage;
    private ArrayList<MedicalRecord> medicalData;
    private MedicalRecordsAdapter medicalAdapter;
    private View lvFooter;
    private TextView lvFooterContent;
    private ProgressBar lvFooterProgress;
    /**
     * Record picked by the last long press; the dialog's dismiss listener sets it back to null.
     */
    private MedicalRecord deleteData;
    private MyDialog deleteDialog;
    /**
     * Reloads the first page as a refresh (action 2) whenever "on_refresh_action" is broadcast, as
     * the detail screen does on close after a change.
     */
    private BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getMedicalData(1, 2);
        }
    };
    protected AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record_list);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("on_refresh_action");
        registerReceiver(onRefreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onRefreshReceiver);
    }

    private void initView() {
        medicalLv = (PullToRefreshListView) findViewById(R.id.patient_Records_LV);
        lvFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvFooterContent = (TextView) lvFooter.findViewById(R.id.listview_foot_more);
        lvFooterProgress = (ProgressBar) lvFooter.findViewById(R.id.listview_foot_progress);
        // The footer's text and progress bar are set by the load handlers and the scroll listener
        // to show more, loading, full or empty.
        medicalLv.addFooterView(lvFooter);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        currentPage = 1;
        medicalData = new ArrayList<MedicalRecord>();
        medicalAdapter = new MedicalRecordsAdapter(mContext, medicalLv, medicalData);
        medicalLv.setAdapter(medicalAdapter);


        MyDialog.Builder builder = new MyDialog.Builder(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is 90% of the screen width, for example 972 px on a 1080 px wide screen; both
        // buttons get null text and their listeners.
        deleteDialog = builder
                .setDialogWidth((int) (dm.widthPixels * 0.9))
                .setTitle("您确定要删除该条病历吗?")
                .setPositiveListener(null, new MedicalDeleteConfirmClickListener())
                .setNegativeListener(null, new MediaclDeleteCancelClickListener())
                .create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelable(true);

        // The first load uses page 1 and action 1.
        getMedicalData(currentPage, 1);
    }

    private void initListener() {
        medicalLv.setOnItemClickListener(new MedicalOnClickListener());
        medicalLv.setOnScrollListener(new MedicalScrollListener());
        medicalLv.setOnRefreshListener(new MedicalRefreshListener());
        medicalLv.setOnItemLongClickListener(new MedicalOnLongClickListener());

        // Because every dismiss clears deleteData, the confirm listener reads the id before it
        // dismisses.
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                deleteData = null;
            }
        });
    }

    private void getMedicalData(final int pageIndex, final int action) {
        // Without a network no request is sent, and the list widget is told that the load for this
        // action failed.
        if (!appContext.isNetworkConnected()) {
            showToastMessage(R.string.network_not_connected);
            medicalLv.dataLoadingFailed(mContext, medicalLv, lvFooterContent, lvFooterProgress, action);
        } else {
            //请求参数封装
            JSONObject commonJson = new JSONObject();
            // The request body is {pageInfo:{currentPage, pageSize:10}, loginName, nickname,
            // loginToken}.
            JSONObject page = new JSONObject();
            page.put("currentPage", pageIndex);
            page.put("pageSize", 10);
            commonJson.put("pageInfo", page);
            User loginInfo = appContext.getLoginInfo();
            commonJson.put("loginName", loginInfo.getLoginName());
            commonJson.put("nickname", loginInfo.getNickname());
            commonJson.put("loginToken", loginInfo.getLoginToken());
            WebServiceParams params = new WebServiceParams();
            params.setParam(commonJson.toJSONString());
            params.setMethod("getCases");
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    // The handler treats 0 as success and 4 as an expired login, which also calls
                    // loginFailure; any other code is a failure.
                    switch (msg.what) {
                        case 0:
                            String result = msg.obj.toString();
                            JSONObject json = JSONArray.parseObject(result);
                            JSONArray dataList = json.getJSONArray("dataList");
                            // Records are parsed in server order and merged by handleLvData before
                            // the load state is set.
                            ArrayList<MedicalRecord> dataListObjects = handleJsonData(dataList);
                            if (dataListObjects.size() >= 0) {
                                handleLvData(dataListObjects, 3, action);
                                // A full page of 10 sets tag 1, meaning more may follow, while
                                // fewer sets tag 3, meaning all are loaded. For example, 23
                                // records arrive as 10, 10 and 3, so the third page sets tag 3 and
                                // the footer shows load_full.
                                if (dataListObjects.size() < 10) {
                                    medicalLv.setTag(3);
                                    medicalAdapter.notifyDataSetChanged();
                                    lvFooterContent.setText(R.string.load_full);
                                } else if (dataListObjects.size() == 10) {
                                    medicalLv.setTag(1);
                                    medicalAdapter.notifyDataSetChanged();
                                    lvFooterContent.setText(R.string.load_more);
                                }
                            }
                            // This is checked after merging: an empty adapter overrides the state
                            // with tag 4 and the load_empty text.
                            if (medicalAdapter.getCount() == 0) {
                                medicalLv.setTag(4);
                                lvFooterContent.setText(R.string.load_empty);
                            }
                            // The action is handed to the list widget to end the loading display.
                            medicalLv.loadingEnd(mContext, medicalLv, lvFooterProgress, action);
                            break;
                        case 4:
                            showToastMessage(R.string.login_failure);
                            appContext.loginFailure(mContext);
                            medicalLv.dataLoadingFailed(mContext, medicalLv, lvFooterContent, lvFooterProgress, action);
                            break;
                        default:
                            showToastMessage(R.string.loading_data_failed);
                            medicalLv.dataLoadingFailed(mContext, medicalLv, lvFooterContent, lvFooterProgress, action);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds one MedicalRecord per JSON object, copying its text fields and each entry of its
     * "pics" array as a string.
     */
    private ArrayList<MedicalRecord> handleJsonData(JSONArray jsonArray) {
        ArrayList<MedicalRecord> medicals = new ArrayList<MedicalRecord>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            MedicalRecord mr = new MedicalRecord();
            mr.setId(json.getString("id"));
            mr.setDoctor(json.getString("doctor"));
            mr.setName(json.getString("name"));
            mr.setHos(json.getString("hos"));
            mr.setSeeDate(json.getString("seeDate"));
            mr.setTechn(json.getString("techn"));
            mr.setState(json.getString("state"));
            JSONArray picsJson = json.getJSONArray("pics");
            ArrayList<String> pics = new ArrayList<String>();
            for (int j = 0; j < picsJson.size(); j++) {
                String pic = picsJson.getString(j);
                pics.add(pic);
            }
            mr.setPics(pics);
            medicals.add(mr);
        }
        return medicals;
    }

    /**
     * Only objtype 3 is handled. Actions 1, 2 and 4 replace the list and reset currentPage to 1,
     * while action 3 appends only records whose id is not already listed. For example, with A and
     * B shown, a page of A and C adds just C, so a record that shifts onto a later page is not
     * shown twice.
     */
    private void handleLvData(List<MedicalRecord> data, int objtype, int actiontype) {
        switch (actiontype) {
            case 1:
            case 2:
            case 4:
                switch (objtype) {
                    case 3:
                        currentPage = 1;
                        medicalData.clear();
                        medicalData.addAll(data);
                        break;
                }
                break;
            case 3:
                switch (objtype) {
                    case 3:
                        if (medicalData.size() > 0) {
                            for (MedicalRecord mr1 : data) {
                                boolean b = false;
                                for (MedicalRecord mr : medicalData) {
                                    if (mr1.getId().equals(mr.getId())) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b) medicalData.add(mr1);
                            }
                        } else {
                            medicalData.addAll(data);
                        }
                        break;
                }
                break;
        }
    }

    /////////////////////////////////内部类//////////////////////////////

    private class MedicalOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 and the footer are ignored. The record comes from the tag of the row's
            // TextView with that id, or from the row itself when it is a TextView; a row with no
            // tag does nothing.
            if (position == 0 || view == lvFooter)
                return;
            MedicalRecord data = null;
            if (view instanceof TextView) {
                data = (MedicalRecord) view.getTag();
            } else {
                TextView tv = (TextView) view.findViewById(R.id.idPatient_Record_LVitem);
                data = (MedicalRecord) tv.getTag();
            }
            if (data == null)
                return;

            Intent intent = new Intent();
            intent.setClass(mContext, MedicalRecordDetailActivity.class);
            // The detail screen reads the record back from the "record" extra.
            intent.putExtra("record", data);
            startActivity(intent);
        }
    }

    private class MedicalScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            medicalLv.onScrollStateChanged(view, scrollState);
            // The state is forwarded to the list widget before the load-more check, and an empty
            // list never asks for more.
            if (medicalData.isEmpty())
                return;
            boolean scrollEnd = false;
            try {
                // The end is reached when the footer is the last visible row; a failing position
                // lookup counts as not at the end.
                if (view.getPositionForView(lvFooter) == view.getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }
            int lvDataState = StringUtils.toInt(medicalLv.getTag());
            // Only tag 1 starts a load. Setting tag 2 at once keeps further scroll events from
            // requesting another page until the response sets the tag again.
            if (scrollEnd && lvDataState == 1) {
                medicalLv.setTag(2);
                lvFooterContent.setText(R.string.load_ing);
                lvFooterProgress.setVisibility(View.VISIBLE);
                currentPage++;
                getMedicalData(currentPage, 3);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            medicalLv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private class MedicalRefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            getMedicalData(1, 2);
        }
    }

    private class MedicalOnLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The record is looked up the same way as for a tap. Returning true in every case
            // marks the long press as consumed, so no tap follows.
            if (position == 0 || view == lvFooter)
                return true;
            MedicalRecord data = null;
            if (view instanceof TextView) {
                data = (MedicalRecord) view.getTag();
            } else {
                TextView tv = (TextView) view.findViewById(R.id.idPatient_Record_LVitem);
                data = (MedicalRecord) tv.getTag();
            }
            if (data == null)
                return true;
            deleteData = data;
            deleteDialog.show();
            return true;
        }
    }

    private class MedicalDeleteConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The id must be read before dismiss, because the dismiss listener sets deleteData to
            // null.
            String caseId = deleteData.getId();
            deleteDialog.dismiss();

            showWaitDialog("删除病历中,请等待...");
            JSONObject json = new JSONObject();

            User user = appContext.getLoginInfo();
            json.put("nickname", user.getNickname());
            json.put("loginName", user.getLoginName());
            json.put("loginToken", user.getLoginToken());
            json.put("caseID", caseId);
            JSONArray jsonArray = new JSONArray();
            // An empty pics array is sent along with the case id and the login fields.
            json.put("pics", jsonArray);

            WebServiceParams params = new WebServiceParams();
            params.setParam(json.toJSONString());
            params.setMethod("deleCase");
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {

                @Override
                public void handleMessage(Message msg) {
                    // The wait dialog closes for every result code.
                    closeWaitDialog();
                    switch (msg.what) {
                        case 0:
                            showToastMessage("删除病历成功!!");
                            // On success the first page is reloaded as a refresh, which replaces
                            // the whole list.
                            getMedicalData(1, 2);
                            break;
                        case 4:
                            showToastMessage(R.string.login_failure);
                            appContext.loginFailure(mContext);
                            break;
                        default:
                            showToastMessage("删除病历失败,请重试!!");
                            break;
                    }
                }
            });
        }
    }

    private class MediaclDeleteCancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismissing here also clears deleteData through the dismiss listener.
            deleteDialog.dismiss();
        }
    }
}
