/*
 * Login screen: it reads a login name and password, checks them locally, then sends them with the
 * device IMEI to the "appLogin" web service. The result code becomes either a saved session or an
 * error toast. onCreate stores the application object and wires one shared click listener to the
 * register button, the login button and the forgot-password text. Only the login branch reaches
 * doLogin, whose asynchronous handler saves the user and closes the screen on success.
 */
package com.albevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

public class LoginActivity extends BaseActivity {

    /**
     * 注册按钮
     */
    private Button btnRegister;
    /**
     * 登录按钮
     */
    private Button btnLogin;
    /**
     * 忘记密码文本
     */
    private TextView tvForgetPassword;
    /**
     * 用户名输入框
     */
    private EditText etLoginName;
    /**
     * 密码输入框
     */
    private EditText etPassword;

    private AppContext app;

    /**
     * One listener serves all three clickable views and tells them apart by view id. Its single
     * Intent is reused, and setClass replaces the target before each start.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private Intent intent = new Intent();

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnRegister:
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    LoginActivity.this.startActivity(intent);
                    // Going to registration ends this screen, while the forgot-password branch
                    // below keeps it, so pressing back from reset returns here.
                    LoginActivity.this.finish();
                    break;
                case R.id.btnLogin:
                    // Input is trimmed before the checks, so a name made only of spaces counts as
                    // empty. The checks run in the order name, password, network, and the first
                    // failure shows its toast and stops without calling the service.
                    final String loginName = etLoginName.getText().toString().trim();
                    final String password  = etPassword.getText().toString().trim();
                    if(loginName.equals("")) {
                        UIHelper.ToastMessage(LoginActivity.this, "用户名不能为空！");
                        break;
                    }
                    if(password.equals("")) {
                        UIHelper.ToastMessage(LoginActivity.this, "密码不能为空！");
                        break;
                    }
                    if(!app.isNetworkConnected()){
                        UIHelper.ToastMessage(LoginActivity.this,R.string.network_not_connected);
                        break;
                    }
                    doLogin(loginName,password);
                    break;
                case R.id.tvForgetPassword:
                    intent.setClass(LoginActivity.this,ResetPasswordActivity.class);
                    LoginActivity.this.startActivity(intent);
                    break;
            }

        }
    };

    /**
     * 登录
     * @param loginName
     * @param password
     */
    private void doLogin(final String loginName, final String password) {
        this.showWaitDialog("正在登录，请稍后...");
        final WebServiceParams params = new WebServiceParams();
        params.setMethod("appLogin");
        final JSONObject json = new JSONObject();
        json.put("loginName",loginName);
        json.put("password",password);
        // The payload travels as one JSON string inside the params, and the device IMEI fills the
        // nickname field.
        json.put("nickname",app.getIMEI());
        json.put("loginToken", "");
        params.setParam(json.toJSONString());
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(final Message msg) {
                // msg.what carries the service result. 0 is success with the user JSON in msg.obj,
                // 2 and 3 are an unknown name and a wrong password, and -1 or 0xFFFF show a
                // generic retry toast. Any other code shows nothing.
                switch(msg.what) {
                    case 0:
                        String data = msg.obj.toString();
                        final User user = JSON.parseObject(data, User.class);
                        // The parsed user has its nickname and password overwritten with the IMEI
                        // and the typed password before it is saved, so the stored record holds
                        // what this device sent, whatever the response carried.
                        user.setNickname(app.getIMEI());
                        user.setPassword(password);
                        app.saveLoginInfo(user);
                        app.setAliasInfo(user.getLoginName());
                        LoginActivity.this.finish();
                        break;
                    case 2:
                        UIHelper.ToastMessage(LoginActivity.this, "用户名不存在！");
                        break;
                    case 3:
                        UIHelper.ToastMessage(LoginActivity.this,"密码错误！");
                        break;
                    case -1:
                    case 0xFFFF:
                        UIHelper.ToastMessage(LoginActivity.this,"登录失败，请重试！");
                        break;
                }
                // Runs after every branch, including success after finish, so the dialog opened in
                // doLogin is closed for every code.
                LoginActivity.this.closeWaitDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.app = (AppContext)getApplication();
        this.initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        this.btnRegister = (Button)this.findViewById(R.id.btnRegister);
        this.btnRegister.setOnClickListener(this.clickListener);
        this.btnLogin = (Button)this.findViewById(R.id.btnLogin);
        this.btnLogin.setOnClickListener(this.clickListener);
        this.tvForgetPassword = (TextView)this.findViewById(R.id.tvForgetPassword);
        this.tvForgetPassword.setOnClickListener(this.clickListener);
        this.etLoginName = (EditText)this.findViewById(R.id.etLoginName);
        this.etPassword =  (EditText)this.findViewById(R.id.etPassword);
    }

}
