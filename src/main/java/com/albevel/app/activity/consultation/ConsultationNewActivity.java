/*
 * Shows the start screen for a new consultation. Its only button opens
 * ConsultationNewInfoActivity.
 */
package com.albevel.app.activity.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;

/**
 * @description 开始一个新的会诊
 */
public class ConsultationNewActivity extends BaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_new);
        // mContext must be set before initView, because the button's click handler uses it to
        // build the Intent.
        mContext = this;
        initView();
    }

    private void initView() {
        ImageButton start = (ImageButton) findViewById(R.id.id_Consultation_New_Start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so pressing back from the info screen returns here.
                startActivity(new Intent(mContext, ConsultationNewInfoActivity.class));
            }
        });
    }
}
