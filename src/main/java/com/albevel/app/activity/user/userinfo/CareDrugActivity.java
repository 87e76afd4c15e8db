/*
 * Shows a vertical list of drug types fetched from the server, lets the user tick the ones they
 * care about, and saves that choice to their profile. onCreate builds the list first, with an
 * adapter over lvCareDrugData and the cached user info, and then asks the server for drug types;
 * the response handler fills that same list and tells the adapter to redraw it. Tapping a row
 * flips the DrugType's select flag, shows or hides its check mark, and adds it to or removes it
 * from the list that getSelectedDrug returns. Saving sends that list as the care types through
 * "updateMyInfo". On success the app-wide user info gets the same list and the screen closes.
 */
package com.albevel.app.activity.user.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.recyclerview.BaseRecyclerAdapter;
import com.albevel.app.adapter.recyclerview.CareDrugAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.DrugType;
import com.albevel.app.bean.UpdateUser;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 关心药品
 */
public class CareDrugActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Used for the network check, login info and user info; it is set in onCreate and cleared in
     * onDestroy.
     */
    protected AppContext appContext; // 全局Context
    private Context mContext;// 上下文
    /**
     * Holds the rows; the adapter shares this list, so adding to it and notifying the adapter is
     * what makes rows appear. It is empty until the server answers.
     */
    private ArrayList<DrugType> lvCareDrugData = new ArrayList<DrugType>();
    private CareDrugAdapter careDrugAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_drug);
        appContext = (AppContext) getApplication();
        mContext = this;
        // initView runs first so that careDrugAdapter exists before initData's handler calls
        // notifyDataSetChanged on it.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext = null;
        mContext = null;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //判断网络情况
        if (!appContext.isNetworkConnected()) {
            // When offline, no request is sent and the list stays empty.
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
        } else {
            showWaitDialog("请稍后...");
            WebServiceParams par = new WebServiceParams();
            par.setMethod("getDrugTypes");
            par.setParam("{type:{pid:\"\"}}");
            WebServiceClient.callWebService(par, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    // Code 0 fills the list, 4 sends the user to the login-failure flow, and -1 or
                    // 65535 show a load error. Any other code shows nothing but still closes the
                    // dialog.
                    switch (msg.what) {
                        case 0:// 成功
                            String resultString = msg.obj.toString();
                            // The response is an object whose "dataList" array is re-serialised
                            // and parsed into DrugType beans.
                            JSONArray jsonArray = JSONArray.parseObject(resultString).getJSONArray("dataList");
                            List<DrugType> drugTypes = JSON.parseArray(jsonArray.toJSONString(),DrugType.class);
                            // Only the children of the first returned type become rows; that type
                            // itself and any later types are not listed. The list is appended to,
                            // never cleared, and this runs once per onCreate.
                            lvCareDrugData.addAll(drugTypes.get(0).getChilds());
                            careDrugAdapter.notifyDataSetChanged();
                            break;
                        case 4: // 需要登录
                            UIHelper.ToastMessage(CareDrugActivity.this, R.string.login_failure);
                            ((AppContext) getApplication()).loginFailure(CareDrugActivity.this);
                            break;
                        case -1:
                        case 65535:
                            UIHelper.ToastMessage(CareDrugActivity.this, R.string.loading_data_failed);
                            break;
                    }
                    // Runs after every branch, so the wait dialog from initData closes whatever
                    // the result code.
                    closeWaitDialog();
                }
            });
        }
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        RecyclerView rv = (RecyclerView) findViewById(R.id.lvCareDrug);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list instance as lvCareDrugData, plus the cached user info.
        careDrugAdapter = new CareDrugAdapter(mContext, lvCareDrugData,appContext.getUserInfo());
        rv.setAdapter(careDrugAdapter);
        // Row taps are delivered to onItemClick below.
        careDrugAdapter.setmOnItemClickListener(this);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSaveCareDrug();
            }
        });
    }

    /**
     * 保存关心药品
     */
    private void doSaveCareDrug() {
        //判断网络情况
        if (!appContext.isNetworkConnected()) {
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
        } else {
            showWaitDialog("请稍后...");
            UpdateUser updateUser = new UpdateUser();
            // The request repeats the login token, nickname and login name from the stored login
            // alongside the changed care types.
            User loginUser = appContext.getLoginInfo();
            updateUser.setLoginToken(loginUser.getLoginToken());
            updateUser.setNickname(loginUser.getNickname());
            updateUser.setLoginName(loginUser.getLoginName());
            // This is the selection that onItemClick keeps up to date as rows are tapped.
            updateUser.setCareTypes(careDrugAdapter.getSelectedDrug());
            updateUser.setUpdTypeFlag("1");
            WebServiceParams par = new WebServiceParams();
            par.setMethod("updateMyInfo");
            par.setParam(JSON.toJSONString(updateUser));
            WebServiceClient.callWebService(par, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:// 成功
                            UIHelper.ToastMessage(CareDrugActivity.this, "修改成功！");
                            ((AppContext) getApplication()).getUserInfo().setCareTypes(careDrugAdapter.getSelectedDrug());
                            finish();
                            break;
                        // Business error 5, and failure codes -1 and 65535, all show the same
                        // retry message. The screen stays open so the user can save again.
                        case 5: // 业务错误码
                            UIHelper.ToastMessage(CareDrugActivity.this, "保存关心药品失败,请重试！");
                            break;
                        case 4: // 需要登录
                            UIHelper.ToastMessage(CareDrugActivity.this, R.string.login_failure);
                            ((AppContext) getApplication()).loginFailure(CareDrugActivity.this);
                            break;
                        case -1:
                            UIHelper.ToastMessage(CareDrugActivity.this, "保存关心药品失败,请重试！");
                            break;
                        case 65535:
                            UIHelper.ToastMessage(CareDrugActivity.this, "保存关心药品失败,请重试！");
                            break;
                    }
                    closeWaitDialog();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Looks up the bean behind the tapped row; its select flag is the source of truth for the
        // toggle below.
        DrugType drugType = careDrugAdapter.getItemData(position);
        // The tapped row view carries its check-mark ImageView as its tag.
        ImageView checkImage = (ImageView) view.getTag();
        List<DrugType> selectedDrug = careDrugAdapter.getSelectedDrug();
        // Each tap flips the state. For example, a selected row becomes unselected: its check is
        // hidden and it is removed from the selection. Tapping it again reverses all three steps.
        if (drugType.isSelect()) {
            drugType.setSelect(false);
            checkImage.setVisibility(View.GONE);
            selectedDrug.remove(drugType);
        } else {
            drugType.setSelect(true);
            checkImage.setVisibility(View.VISIBLE);
            selectedDrug.add(drugType);
        }
    }
}
