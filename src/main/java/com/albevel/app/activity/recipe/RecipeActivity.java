/*
 * Prescription screen with two tabs: an upload tab (RecipeUploadActivity) and a submission-record
 * tab (RecipeListActivity). Typed searches and scanned codes both go to DrugSearchActvitity. The
 * drug it returns is handed to the upload tab's setDrugInfo, switching to that tab first if
 * needed. A receiver that is registered only between onResume and onPause watches for new-message
 * broadcasts. For recipe messages it refreshes the record tab if that tab is showing, and
 * otherwise shows a red dot. On each resume, the dot's state is read back from preferences under
 * the logged-in user's key.
 */
package com.albevel.app.activity.recipe;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.CaptureActivity;
import com.albevel.app.activity.DrugSearchActvitity;
import com.albevel.app.bean.DrugSearch;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.UIHelper;

/**
 * 处方单提交界面
 *
 */
public class RecipeActivity extends TabActivity implements View.OnClickListener {
    private AppContext appContext;
    private TabHost mTabHost;
    /**
     * Always this activity; it is used as the Context for the intents it starts.
     */
    private Context mContext;
    /**
     * The one toast currently shown, kept so that a new message can cancel it.
     */
    private Toast toast;

    private Button bookBtn; // 处方本
    private Button recordBtn; // 提交记录
    private EditText searchET;
    private Button serachBtn;
    private ImageButton scanBtn;
    /**
     * Marks record updates that arrived while the record tab was not showing.
     */
    private ImageView redDot;

    /**
     * Each tag serves as both the tab's tag and its indicator. The current tag is compared with
     * TAB_RECORD to decide the tab-specific behaviour.
     */
    private static final String TAB_NEW = "new_Fragment";
    private static final String TAB_RECORD = "record_Fragment";
    private PreferenceUtil preferenceUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        // Order matters: initData adds tabs to mTabHost, which initView sets, and initLitener
        // attaches listeners to the views that initView found.
        initView();
        initData();
        initLitener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册新消息监听
        IntentFilter filter = new IntentFilter("new.message.state.action");
        // It is unregistered in onPause, so broadcasts sent while paused are not seen here. The
        // red dot state is then read back from preferences on the next line.
        registerReceiver(newMessageReceiver, filter);

        // The preference key is the login name plus "_recipe". A missing key counts as false,
        // which hides the dot.
        setRecordIcoState(preferenceUtil.getBoolean(appContext.getLoginInfo().getLoginName()+"_recipe", false));

        // These flags come from the launching intent. Each is removed once applied, so a later
        // resume does not undo a tab or drug the user has chosen since.
        Intent intent = getIntent();
        if(intent.getBooleanExtra("onclick_Notice_Key", false)){
            intent.removeExtra("onclick_Notice_Key");
            // performClick goes through the record branch of onClick: it sends a refresh
            // broadcast, switches the tab and hides the dot.
            recordBtn.performClick();
        }
        // 显示搜索到的药品
        if(intent.getBooleanExtra("recipe_SearchKey",false)){
            intent.removeExtra("recipe_SearchKey");
            ((RecipeUploadActivity)getCurrentActivity()).setDrugInfo((DrugSearch)getIntent().getParcelableExtra("data"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabHost =null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled scan or search changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ConfigConstants.CAPTURE_ACTIVIT_CODE:
                    //调用摄像头识别二维码
                    Intent i = new Intent(mContext, DrugSearchActvitity.class);
                    // The scanned code is passed under the same "content" key that search() uses.
                    // Its result returns under SEARCH_ACTIVITY_CODE, so scanned and typed searches
                    // end in the same branch.
                    i.putExtra("content", data.getStringExtra("code"));
                    startActivityForResult(i, ConfigConstants.SEARCH_ACTIVITY_CODE);
                    break;
                case ConfigConstants.SEARCH_ACTIVITY_CODE:
                    // 显示搜索到的药品
                    if(mTabHost.getCurrentTabTag().equals(TAB_RECORD)){ // 切换到处方单补录
                        bookBtn.performClick();
                    }
                    ((RecipeUploadActivity)getCurrentActivity()).setDrugInfo((DrugSearch)data.getParcelableExtra("data"));
                    break;
                default:
                    break;
            }
        }
    }

    private void initView(){
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        mTabHost = getTabHost();
        searchET = (EditText)findViewById(R.id.etSearch);
        serachBtn = (Button)findViewById(R.id.id_SearchBtn);
        scanBtn = (ImageButton)findViewById(R.id.id_ScanBtn);
        bookBtn = (Button)findViewById(R.id.id_Recipe_Tab_Book);
        recordBtn = (Button)findViewById(R.id.id_Recipe_Tab_Record);

        redDot = (ImageView)findViewById(R.id.id_Recipe_Red_Dot);
    }

    private void initData(){
        appContext = (AppContext) getApplication();
        mContext = this;
        // 添加标签
        mTabHost.addTab(mTabHost.newTabSpec(TAB_NEW).setIndicator(TAB_NEW).setContent(new Intent(this, RecipeUploadActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_RECORD).setIndicator(TAB_RECORD).setContent(new Intent(this, RecipeListActivity.class)));
        preferenceUtil = new PreferenceUtil(this);
        //初始化为处方单录入
        mTabHost.setCurrentTabByTag(TAB_NEW);
    }

    private void initLitener(){
        searchET.setOnEditorActionListener(new SearchEditorListener());
        serachBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        bookBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
    }

    private void setRecordIcoState(boolean flag){
        if(flag){
            redDot.setVisibility(View.VISIBLE);
        }else{
            redDot.setVisibility(View.GONE);
        }
    }

    // 处方单更新或新消息的广播接收器
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any type other than RECIPE_TYPE, including a missing extra, is ignored.
            int type = intent.getIntExtra("type",JPushConstants.DEFUALT_TYPE);
            if(type == JPushConstants.RECIPE_TYPE){
                // If the record tab is showing, the list is refreshed directly instead of marking
                // the dot.
                if(mTabHost.getCurrentTabTag().equals(TAB_RECORD)){
                    sendBroadcast(new Intent("on_refresh_action")); // 发送刷新广播
                }else{
                    setRecordIcoState(true);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_SearchBtn: // 搜索
                search();
                break;
            case R.id.id_ScanBtn: //扫一扫
                Intent i = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(i, ConfigConstants.CAPTURE_ACTIVIT_CODE);
                break;
            case R.id.id_Recipe_Tab_Book: // 处方单录入
                bookBtn.setBackgroundResource(R.drawable.tab_left_hover);
                recordBtn.setBackgroundResource(R.drawable.tab_right);

                bookBtn.setTextColor(getResources().getColor(R.color.selected));
                recordBtn.setTextColor(getResources().getColor(R.color.unselected));

                mTabHost.setCurrentTabByTag(TAB_NEW);
                break;
            case R.id.id_Recipe_Tab_Record: // 提交记录
                // The refresh is broadcast before the switch, so the list reloads every time this
                // tab is chosen.
                sendBroadcast(new Intent("on_refresh_action"));
                bookBtn.setBackgroundResource(R.drawable.tab_left);
                recordBtn.setBackgroundResource(R.drawable.tab_right_hover);

                bookBtn.setTextColor(getResources().getColor(R.color.unselected));
                recordBtn.setTextColor(getResources().getColor(R.color.selected));

                mTabHost.setCurrentTabByTag(TAB_RECORD);
                setRecordIcoState(false);
                break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // The keyboard is hidden through the focused view's window token; when nothing has focus,
        // this step is skipped.
        View view  = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) searchET.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String pincode = searchET.getText().toString();
        // Only an empty box is rejected. Whitespace-only text is not empty, so it is still
        // searched.
        if (TextUtils.isEmpty(pincode)) {
            showToastMessage("请输入要搜索的药品!!");
        } else {
            Intent intent = new Intent();
            intent.putExtra("content", pincode);
            intent.setClass(mContext, DrugSearchActvitity.class);
            startActivityForResult(intent, ConfigConstants.SEARCH_ACTIVITY_CODE);
        }
    }

    /**
     * 回车键搜索监听
     *
     *
     */
    private class SearchEditorListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter on a hardware keyboard arrives as IME_NULL, and editors with no declared
            // action report UNSPECIFIED. Returning true consumes the event, so the editor does not
            // handle it a second time.
            if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                    || (actionId == EditorInfo.IME_NULL)
                    || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                search();
                return true;
            } else {
                return false;
            }
        }
    }

    public void showToastMessage(String text) {
        // Cancelling first means quick repeated messages replace each other instead of queueing.
        closeToastMessage();
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void closeToastMessage() {
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }
}
