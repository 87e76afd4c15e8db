/*
 * Searches drugs by name and shows the results as a list that loads 20 items per page. The search
 * term is typed, passed in through the "content" extra, or returned by CaptureActivity.
 * currentPage and searchContent are shared state read by getDrugData. Every fresh search sets both
 * and then calls getDrugData(1), and scrolling to the footer increments the page and calls
 * getDrugData(3). GetDrugDataHandler remembers the action and either replaces or appends to drugs.
 * It records the list state in the list view's tag, paired with footer text (1 more, 3 full, 4
 * empty), and the scroll listener uses that tag to decide whether to fetch another page. A
 * successful apply result from GiveMedicalActivity ends this screen with type 2.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.adapter.listview.DrugSearchAdpter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.DrugSearch;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 药品查询
 */
public class DrugSearchActvitity extends BaseActivity implements
        View.OnClickListener {

    private AppContext appContext;
    private Context mContext;
    private DrugSearchAdpter adapter;
    private PullToRefreshListView listView;
    private EditText searchET;// 关键字
    private Button searchBtn;
    private ImageButton scanBtn;

    private TextView lvFooterContent;
    private View lvFooter;
    private ProgressBar lvFooterProgress;

    // 查询条件
    private int currentPage;
    private String searchContent;

    /**
     * The adapter is built with this same list, and the result handler changes it in place before
     * calling notifyDataSetChanged.
     */
    private ArrayList<DrugSearch> drugs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_search);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, data is dereferenced without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ConfigConstants.CAPTURE_ACTIVIT_CODE:
                    // The scanned code becomes the search term and restarts the listing from page
                    // 1, as a typed search does.
                    searchContent = data.getStringExtra("code");
                    searchET.setText(searchContent);
                    currentPage = 1;
                    getDrugData(1);
                    break;
                case GiveMedicalActivity.APPLY_SUCCESS_CODE:
                    // The result is passed back as type 2, and this screen then closes.
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));

        listView = (PullToRefreshListView) findViewById(R.id.id_Drug_Price_Search_LV);
        searchET = (EditText) findViewById(R.id.etSearch);
        searchBtn = (Button) findViewById(R.id.id_SearchBtn);
        scanBtn = (ImageButton) findViewById(R.id.id_ScanBtn);

        // The footer is inflated without a parent. It is attached to the list in the next steps
        // and also serves as the marker for reaching the bottom in the scroll listener.
        lvFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvFooterContent = (TextView) lvFooter
                .findViewById(R.id.listview_foot_more);
        lvFooterProgress = (ProgressBar) lvFooter
                .findViewById(R.id.listview_foot_progress);

        listView.addFooterView(lvFooter);
        listView.setHeadView(false);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;

        currentPage = 1;

        // The first load runs with whatever term was passed, even none, because the empty check
        // lives only in search().
        searchContent = getIntent().getStringExtra("content");
        searchET.setText(searchContent);

        drugs = new ArrayList<DrugSearch>();
        adapter = new DrugSearchAdpter(this, drugs, listView, appContext);
        listView.setAdapter(adapter);

        // This is the initial load of page 1.
        getDrugData(1);
    }

    private void initListener() {
        listView.setOnScrollListener(new ListViewScrollListener());
        listView.setOnItemClickListener(new ListViewOnItemClickListener());

        searchBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        searchET.setOnEditorActionListener(new SearchEditorListener());
    }

    /**
     * @param action 1 初始加载, 2 下拉刷新, 3 滚动加载下一页
     */
    private void getDrugData(final int action) {

        if (checkNetworkConnected(appContext)) {
            // Only loads of type 1 and 2 show the blocking dialog, and scroll loads rely on the
            // footer progress bar instead.
            if (action != 3)
                showWaitDialog("加载中...");

            JSONObject json = new JSONObject();

            // The request always has this shape, with blank location and orgID, for example
            // {"user":{"x":"","y":""},"drugInfo":{"name":term},"pageInfo":{"currentPage":2,"pageSize":20},"office":{"orgID":""}}.
            JSONObject jsonLocation = new JSONObject();
            jsonLocation.put("x", "");
            jsonLocation.put("y", "");
            json.put("user", jsonLocation);

            JSONObject jsonObjectname = new JSONObject();
            jsonObjectname.put("name", searchContent);
            json.put("drugInfo", jsonObjectname);

            JSONObject jsonPage = new JSONObject();
            jsonPage.put("currentPage", currentPage);
            // The page size must stay in step with the 20 that the result handler compares against
            // when it decides between more and full.
            jsonPage.put("pageSize", 20);
            json.put("pageInfo", jsonPage);

            JSONObject jsonObjectOffice = new JSONObject();
            jsonObjectOffice.put("orgID", "");
            json.put("office", jsonObjectOffice);

            WebServiceParams params = new WebServiceParams();
            params.setParam(json.toJSONString());
            params.setMethod("getDrugsInfoByName");
            WebServiceClient.callWebService(params, new GetDrugDataHandler(
                    action));
        } else if (action == 3) {
            // Offline: the page is rolled back and the footer offers a retry, as on a failed load.
            currentPage--;
            listView.dataLoadingFailed(mContext, listView, lvFooterContent, lvFooterProgress, action);
        }
    }

    private void search() {

        // The keyboard is hidden before validation, so it closes even when the input is empty.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) searchET.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String content = searchET.getText().toString();

        // The text is not trimmed, so a term of only spaces passes and is sent.
        if (TextUtils.isEmpty(content)) {
            showToastMessage("请输入要搜索的药品!!");
            return;
        }

        searchContent = content;
        currentPage = 1;
        getDrugData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_SearchBtn:
                search();
                break;
            case R.id.id_ScanBtn:
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, ConfigConstants.CAPTURE_ACTIVIT_CODE);
                break;
        }
    }

    private class SearchEditorListener implements
            TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL covers the Enter key, so both the keyboard search action and Enter start a
            // search. Returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_NULL) {
                search();
                return true;
            }
            return false;
        }
    }

    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    }

    private class ListViewRefreshListener implements
            PullToRefreshListView.OnRefreshListener {
        /**
         * A refresh restarts at page 1 with action 2, which shows the dialog and makes the handler
         * replace the list rather than append.
         */
        @Override
        public void onRefresh() {

            // 重置页数
            currentPage = 1;

            getDrugData(2);
        }
    }

    private class ListViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // No paging happens before any results exist.
            if (drugs.isEmpty())
                return;

            // 判断是否滚动到列表底部
            boolean scrollEnd = false;
            try {
                // The footer's adapter position equals the last visible position only when the
                // footer is on screen. If the lookup fails, the scroll is treated as not at the
                // end.
                if (view.getPositionForView(lvFooter) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            int lvDataState = StringUtils.toInt(listView.getTag());

            // 滚动到底部且还有更多数据
            if (scrollEnd && lvDataState == 1) {
                // While the tag is 2, further scroll-state changes skip the fetch, which stops one
                // bottom reach from requesting the same page twice.
                listView.setTag(2);
                lvFooterContent.setText(R.string.load_ing);
                lvFooterProgress.setVisibility(View.VISIBLE);

                // 加载下一页数据
                currentPage++;
                // The page is advanced before the request, and on failure it is rolled back.
                getDrugData(3);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Every scroll event is forwarded to PullToRefreshListView's own onScroll.
            listView.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    private class GetDrugDataHandler extends WebServiceResultHandler {

        private int action;

        public GetDrugDataHandler(int action) {
            this.action = action;
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every result, including loads of type 3, which never opened
            // it.
            closeWaitDialog();
            switch (msg.what) {
                case 0:
                    String result = msg.obj.toString();
                    JSONObject jsonObject = JSONObject
                            .parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("dataList");

                    // Actions 1 and 2 replace the list, and action 3 appends the new page.
                    if (action != 3) {
                        drugs.clear();
                    }
                    // An empty page marks the list as fully loaded; if the list is now empty, the
                    // zero-count check below marks it as empty.
                    if (jsonArray.size() > 0) {

                        // 更新列表数据
                        for (int i = 0; i < jsonArray.size(); i += 1) {
                            DrugSearch drug = new DrugSearch(jsonArray.getJSONObject(i));
                            drugs.add(drug);
                        }

                        // 底部条刷新
                        if (jsonArray.size() < 20) {
                            listView.setTag(3);
                            lvFooterContent.setText(R.string.load_full);
                        } else if (jsonArray.size() == 20) {
                            listView.setTag(1);
                            lvFooterContent.setText(R.string.load_more);
                        }
                    } else {
                        listView.setTag(3);
                        lvFooterContent.setText(R.string.load_full);
                    }
                    // This runs after the list is updated, so tag 4 overrides tag 3 when nothing
                    // at all is shown.
                    if (adapter.getCount() == 0) {
                        listView.setTag(4);
                        lvFooterContent.setText(R.string.load_empty);
                    }

                    adapter.notifyDataSetChanged();

                    // The action is passed on, so the list widget can end the matching loading
                    // mode.
                    listView.loadingEnd(mContext, listView, lvFooterProgress,
                            action);
                    break;
                // Every code other than 0 is treated as a failure.
                default:
                    // A failed scroll load rolls currentPage back, so the next one asks for the
                    // same page again.
                    if (action == 3)
                        currentPage--;
                    showToastMessage("加载药品数据失败,请重试!!");
                    listView.dataLoadingFailed(mContext, listView,
                            lvFooterContent, lvFooterProgress, action);
            }
        }
    }
}
