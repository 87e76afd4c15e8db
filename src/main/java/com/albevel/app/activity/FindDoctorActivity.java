/*
 * Offers two buttons that open FindDoctorConditionsActivity. The "type" extra is 1 from the common
 * button and 2 from the specialist button, so the next screen's behaviour depends only on that
 * number.
 */
package com.albevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.util.UIHelper;

public class FindDoctorActivity extends BaseActivity {

    protected AppContext appContext;
    private Button commonBtn;
    private Button specialistBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_doctor);

        appContext = (AppContext) getApplication();

        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        commonBtn = (Button) findViewById(R.id.commonBtn);
        specialistBtn = (Button) findViewById(R.id.specialistBtn);
        commonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myStartActivity(1);
            }
        });
        specialistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myStartActivity(2);
            }
        });
    }

    /**
     * The application context only names the target package and class, and the activity is
     * launched from this activity's own startActivity.
     */
    private void myStartActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(appContext, FindDoctorConditionsActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
