/*
 * Lets the user pick a nearby drugstore and returns the choice to the caller. On creation and on
 * each pull-to-refresh it requests nearby stores, optionally with the caller's coordinate,
 * replaces the shared shop list and refreshes the adapter. Tapping a row sends back that store's
 * id and name with RESULT_OK and closes the screen.
 */
package com.albevel.app.activity.givemedical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.GiveMedicalDrugStoreAdapter;
import com.albevel.app.api.PageInfoParam;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.Shop;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

public class GiveMedicalInputDrugStore extends BaseActivity {
    private Context mContext;
    private AppContext appContext;
    private Coordinate coordinate;
    private View lvFooter;
    private TextView lvFooterContent;
    private ProgressBar lvFooterProgress;
    /**
     * Backing list shared with the adapter, cleared and refilled in place by each successful load.
     */
    private ArrayList<Shop> shops;
    private PullToRefreshListView listView;
    private GiveMedicalDrugStoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical_input_durgstore);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        listView = (PullToRefreshListView) findViewById(R.id.id_Give_Medical_Input_DrugStoreLV);
        lvFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvFooterContent = (TextView) lvFooter.findViewById(R.id.listview_foot_more);
        lvFooterProgress = (ProgressBar) lvFooter.findViewById(R.id.listview_foot_progress);
        listView.addFooterView(lvFooter);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        Intent intent = getIntent();
        shops = new ArrayList<>();
        // The caller's current store id goes to the adapter together with the list view and shop
        // list.
        adapter = new GiveMedicalDrugStoreAdapter(this, listView, shops, intent.getStringExtra("storeId"));
        // The "coordinate" extra is null before the caller's first location fix; the stores are
        // then asked for without a position.
        coordinate = intent.getParcelableExtra("coordinate");
        listView.setAdapter(adapter);
        // 1 marks the first load and 2 a pull-to-refresh; the value is only passed through to the
        // list's loading helpers.
        getDrugStoreData(1);
    }

    private void initListener() {
        listView.setOnItemClickListener(new ListItemOnclickListener());
        listView.setOnRefreshListener(new OnRefreshListener());
    }

    private void getDrugStoreData(final int action) {
        // Offline, no request is sent and the list gets the same failure call as a server error,
        // without the toast.
        if (!checkNetworkConnected(appContext)) {
            listView.dataLoadingFailed(mContext, listView, lvFooterContent, lvFooterProgress, action);
            return;
        }
        JSONObject requestParams = new JSONObject();
        JSONObject coorJson = new JSONObject();
        // x carries the longitude and y the latitude, both as strings; without a coordinate an
        // empty "user" object is still sent.
        if (coordinate != null) {
            coorJson.put("x", coordinate.getLongitudeString());
            coorJson.put("y", coordinate.getLatitudeString());
        }
        requestParams.put("user", coorJson);
        // Every load, a refresh included, sends the same PageInfoParam(1, 10), so no later page is
        // ever requested here.
        requestParams.put("pageInfo", new PageInfoParam(1, 10));
        WebServiceParams params = new WebServiceParams();
        params.setParam(requestParams.toJSONString());
        params.setMethod("getNearbyStore");
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        JSONObject object = JSONObject.parseObject(msg.obj.toString());
                        JSONArray jsonArray = object.getJSONArray("dataList");
                        // Cleared only once a successful reply arrives, so a failed load leaves
                        // the earlier stores in place.
                        shops.clear();
                        // fastjson maps each dataList entry onto a Shop by field name.
                        shops.addAll(JSON.parseArray(jsonArray.toJSONString(), Shop.class));
                        listView.loadingEnd(mContext, listView, lvFooterProgress, action);
                        adapter.notifyDataSetChanged();
                        // The footer shows the empty message when no store came back, the full
                        // message otherwise.
                        if (adapter.getCount() == 0)
                            lvFooterContent.setText(R.string.load_empty);
                        else
                            lvFooterContent.setText(R.string.load_full);
                        break;
                    // Any non-zero what counts as a failed call.
                    default:
                        showToastMessage("加载附近药店数据失败!!");
                        listView.dataLoadingFailed(mContext, listView, lvFooterContent, lvFooterProgress, action);
                        break;
                }
            }
        });
    }

    private class OnRefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            getDrugStoreData(2);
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
            Intent intent = new Intent();
            // Position 0 is the pull-to-refresh header, so position 1 maps to shops.get(0).
            Shop shop = shops.get(position - 1);
            intent.putExtra("storeId", shop.getId());
            intent.putExtra("storeName", shop.getName());
            // The caller reads the "storeId" and "storeName" extras from this result.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
