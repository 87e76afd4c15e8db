/*
 * Collects a title and content and posts them to the "leaveMsg" web service, together with the
 * logged-in user's login name, nickname, token, name and phone. The submit click checks both
 * trimmed fields before calling doFeedback. doFeedback sends only when the network is connected
 * and shows a wait dialog, which the result handler closes whatever the code. Code 0 closes the
 * screen, code 4 hands off to AppContext's login-failure handling, and codes -1 and 65535 ask the
 * user to retry. A separate static check, isMobile, validates phone numbers.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {

    private Context mContext;

    private AppContext app;
    private LinearLayout llSubmit;
    private EditText etTitle;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        app = (AppContext) getApplication();
        mContext = this;

        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));

        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
        llSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String title = etTitle.getText().toString().trim();
                // Trimming rejects whitespace-only input, and the trimmed text is what gets sent.
                if (title.equals("")) {
                    UIHelper.ToastMessage(FeedbackActivity.this, "标题不能为空！");
                    return;
                }

                String content = etContent.getText().toString().trim();
                if (content.equals("")) {
                    UIHelper.ToastMessage(FeedbackActivity.this, "内容不能为空！");
                    return;
                }

                doFeedback(title, content);
            }
        });

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The content box is drawn with the blue background while it has focus and the
                    // album background otherwise.
                    v.setBackgroundResource(R.drawable.corner_bg_blue);
                } else {
                    v.setBackgroundResource(R.drawable.corner_bg_albumback);
                }
            }
        });
    }

    private void doFeedback(String title, String content) {
        // When offline, no dialog is shown and no request is made.
        if (checkNetworkConnected(app)) {
            showWaitDialog("请稍后...");

            JSONObject json = new JSONObject();

            User user = app.getLoginInfo();
            json.put("loginName", user.getLoginName());
            json.put("nickname", user.getNickname());
            json.put("loginToken", user.getLoginToken());
            // A null name is sent as an empty string, while the other user fields are sent as
            // returned.
            json.put("person", user.getName() == null ? "" : user.getName());
            json.put("phone", user.getPhone());
            json.put("title", title);
            json.put("content", content);

            WebServiceParams params = new WebServiceParams();
            params.setMethod("leaveMsg");
            params.setParam(json.toJSONString());

            WebServiceClient.callWebService(params,
                    new WebServiceResultHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    UIHelper.ToastMessage(FeedbackActivity.this,
                                            "留言成功！");
                                    // finish() runs before closeWaitDialog below, so the dialog is
                                    // still dismissed on the way out.
                                    FeedbackActivity.this.finish();
                                    break;
                                case 4:
                                    UIHelper
                                            .ToastMessage(mContext, R.string.login_failure);
                                    // The toast comes first, then AppContext.loginFailure is given
                                    // this screen's context.
                                    app.loginFailure(mContext);
                                    break;
                                case -1:
                                // Code 65535 gets the same retry message as -1.
                                case 65535:
                                    UIHelper.ToastMessage(FeedbackActivity.this,
                                            "留言失败，请重试！");
                                    break;
                                // Any other code only dismisses the dialog.
                                default:
                                    break;
                            }

                            closeWaitDialog();
                        }
                    }
            );
        }
    }

    /**
     * 手机号码验证
     *
     * @return 验证通过返回true
     */
    public static boolean isMobile(String str) {
        // The whole string must be 11 digits. It starts with 13 plus any digit, 15 plus any digit
        // except 4, or 18 plus 0, 1, 2, 3, 6, 7, 8 or 9, and then 8 more digits follow. For
        // example, "13912345678" matches, while "15412345678" and "18512345678" do not. A null str
        // throws inside matcher.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[01236789]))\\d{8}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
