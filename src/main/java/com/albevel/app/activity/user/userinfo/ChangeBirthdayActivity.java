/*
 * Lets the user pick a birthday in a date picker and saves it through "updateMyInfo". The date
 * shown comes from the "birthday" extra. Tapping the birthday row opens a DatePickerDialog seeded
 * from the shown date, limited to between 100 years ago and now. The picked day is written back to
 * the TextView as yyyy-MM-dd. Save reads that text, rejects it if empty, and sends it with the
 * stored login fields. On success it updates the cached user info, returns RESULT_OK and closes.
 * One listener serves both clicks, choosing its branch by view id.
 */
package com.albevel.app.activity.user.userinfo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.UpdateUser;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 生日修改
 */
public class ChangeBirthdayActivity extends BaseActivity {
    /**
     * Used for the network check, login info, user info and the login-failure flow.
     */
    private AppContext app;
    private Context mContext;
    /**
     * This text is both the seed for the picker and the value that is saved.
     */
    private TextView tvBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_birth);
        app = (AppContext) getApplication();
        mContext = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        String birthday = getIntent().getStringExtra("birthday");
        // Without the extra, the view keeps its layout text.
        if (birthday != null) {
            tvBirthday.setText(birthday);
        }
        FrameLayout flBirthday = (FrameLayout) findViewById(R.id.flBirthday);
        flBirthday.setOnClickListener(clickListener);
        LinearLayout llSave = (LinearLayout) findViewById(R.id.llSave);
        llSave.setOnClickListener(clickListener);
    }

    /**
     * One shared listener; it is registered on flBirthday and llSave, and the switch picks the
     * branch by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.flBirthday:
                    Calendar calendar = Calendar.getInstance();// 获取当前日期
                    // Empty text, or text that does not parse as yyyy-MM-dd, leaves the calendar
                    // at the current date.
                    if (!tvBirthday.getText().toString().equals("")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date = sdf.parse(tvBirthday.getText().toString());
                            calendar.setTime(date);
                            // These two shifts are undone by the +1 month and -1 day passed to the
                            // dialog. Example: "1990-05-15" becomes 1990-04-16. The dialog then
                            // gets year 1990, 0-based month 3+1=4 (May) and day 16-1=15, so it
                            // opens on 1990-05-15.
                            calendar.add(Calendar.MONTH, -1);
                            calendar.add(Calendar.DATE, 1);
                        } catch (ParseException e) {
                        }
                    }
                    // 创建一个DatePickerDialog对话框实例，并将它显示出来
                    DatePickerDialog dpd = new DatePickerDialog(ChangeBirthdayActivity.this, R.style.AppTheme_Dialog,
                            new DatePickerDialog.OnDateSetListener() {
                                // 绑定监听器(How the parent is notified that the date is set.)
                                @Override
                                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                    // The picker gives a 0-based month, which goes straight into
                                    // Calendar.MONTH. Formatting with the same pattern that
                                    // parsing uses keeps save and later seeding consistent.
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR, year);
                                    c.set(Calendar.MONTH, month);
                                    c.set(Calendar.DATE, dayOfMonth);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    tvBirthday.setText(sdf.format(c.getTime()));
                                }
                            }, calendar.get(Calendar.YEAR), // 传入年份
                            calendar.get(Calendar.MONTH) + 1, // 传入月份
                            calendar.get(Calendar.DAY_OF_MONTH) - 1 // 传入天数
                    );
                    // Any day from exactly 100 years before now up to now can be picked; future
                    // dates are blocked.
                    Calendar c = Calendar.getInstance();//日期控件最大和最小值
                    DatePicker dp = dpd.getDatePicker();
                    dp.setMaxDate(c.getTimeInMillis());
                    c.add(Calendar.YEAR, -100);
                    dp.setMinDate(c.getTimeInMillis());
                    dpd.show();
                    break;
                case R.id.llSave:
                    // The text is trimmed, so an empty display is rejected with a toast before any
                    // request is made.
                    String birthdayString = tvBirthday.getText().toString().trim();
                    if (birthdayString.equals("")) {
                        UIHelper.ToastMessage(ChangeBirthdayActivity.this, "请输选择生日！");
                    } else {
                        doSaveBirthday(birthdayString);
                    }
                    break;
            }
        }
    };


    /**
     * 保存生日
     * @param birthday 生日
     */
    private void doSaveBirthday(final String birthday) {
        //判断网络情况
        if (!app.isNetworkConnected()) {
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
        } else {
            showWaitDialog("请稍后...");
            UpdateUser updateUser = new UpdateUser();
            // The request repeats the login token, nickname and login name from the stored login;
            // only the birthday is new.
            User oldUser = app.getLoginInfo();
            updateUser.setLoginToken(oldUser.getLoginToken());
            updateUser.setNickname(oldUser.getNickname());
            updateUser.setLoginName(oldUser.getLoginName());
            updateUser.setBirthday(birthday);
            WebServiceParams par = new WebServiceParams();
            par.setMethod("updateMyInfo");
            par.setParam(JSON.toJSONString(updateUser));
            WebServiceClient.callWebService(par, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:// 成功
                            // The cached user info gets the same string that was sent.
                            app.getUserInfo().setBirthday(birthday);
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 4: // 需要登录
                            UIHelper.ToastMessage(mContext, R.string.login_failure);
                            // Hands the activity to the app's login-failure handling after the
                            // toast.
                            app.loginFailure(mContext);
                            break;
                        case 5: // 业务错误码
                            UIHelper.ToastMessage(mContext, "保存生日失败,请重试！");
                            break;
                        case -1:
                            UIHelper.ToastMessage(mContext, "保存生日失败,请重试！");
                            break;
                        // Unhandled codes show nothing, but closeWaitDialog below still runs for
                        // every code.
                        case 65535:
                            UIHelper.ToastMessage(mContext, "保存生日失败,请重试！");
                            break;
                    }
                    closeWaitDialog();
                }
            });
        }
    }
}
