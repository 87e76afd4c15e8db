/*
 * Shows why a submitted participation record was rejected and lets the user reopen it for editing.
 * The record arrives as the "partakeRecord" extra, and its reviewer opinion fills the message. The
 * update button passes the same record to the input screen in update mode. When that screen
 * returns RESULT_OK, this screen passes RESULT_OK back to its own caller and closes, so a
 * successful edit leaves both screens.
 */
package com.albevel.app.activity.givemedical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.util.UIHelper;

public class GiveMedicalPartakeFailedActivity extends BaseActivity {

    private Context mContext;

    // 参与记录
    private GiveMedicalPartakeRecord partakeRecord;

    // 组件
    private TextView failedMsg;

    private Button updateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical_partake_failed);
        // initView must run before initData, which writes into failedMsg; reversing them would hit
        // a null view.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child screen ending with RESULT_OK closes this
        // one as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        /* 返回按钮 */
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        /* TextView */
        failedMsg = (TextView) findViewById(R.id.id_Give_Medical_Partake_Failed_Msg);
        /* Button */
        updateBtn = (Button) findViewById(R.id.id_Give_Medical_Partake_Failed_UpdateBtn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mContext = this;
        // If the extra is missing, this is null and the next line throws NullPointerException.
        partakeRecord = getIntent().getParcelableExtra("partakeRecord");
        // 拒绝信息
        failedMsg.setText("　" + partakeRecord.getExamine().getOpinion());
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GiveMedicalPartakeInputActivity.class);
                intent.putExtra("partakeRecord", partakeRecord);
                intent.putExtra("type", GiveMedicalPartakeInputActivity.TYPE_PARTAKE_UPDATE);
                startActivityForResult(intent, 1);
            }
        });
    }
}
