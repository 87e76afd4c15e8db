/*
 * Shows the static give-medical introduction screen by inflating its layout, with no state,
 * listeners or data loading.
 */
package com.albevel.app.activity.givemedical;

import android.os.Bundle;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;

public class GiveMedicalIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical_introduction);
    }
}
