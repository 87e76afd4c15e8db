/*
 * Shows for which weekdays a morning and/or afternoon slot is set, parsed from a code string
 * passed in the "lookTime" intent extra. onCreate first parses that string into a map keyed by day
 * 1 to 7. initView then looks up the views and, for each day present in the map, makes that day's
 * frame visible and sets its text from the entry. Days missing from the map keep whatever
 * visibility the layout gives them.
 */
package com.albevel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.LookTime;
import com.albevel.app.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class LookTimeActivity extends BaseActivity {
    private FrameLayout modayFL;

    private FrameLayout tuesdayFL;

    private FrameLayout wednesdayFL;

    private FrameLayout thursdayFL;

    private FrameLayout fridayFL;

    private FrameLayout saturdayFL;

    private FrameLayout sundayFL;

    private TextView moday;

    private TextView tuesday;

    private TextView wednesday;

    private TextView thursday;

    private TextView friday;

    private TextView saturday;

    private TextView sunday;

    /**
     * Filled by setLookTime before initView reads it. Keys run from 1 for Monday to 7 for Sunday,
     * matching the switch in initView.
     */
    private HashMap<Integer, LookTime> lookTime;

    /**
     * Index i holds the morning and afternoon markers for day i + 1, for example "3a" and "3p" for
     * day 3.
     */
    private String[] amGroup = new String[] { "1a", "2a", "3a", "4a", "5a", "6a", "7a" };

    private String[] pmGroup = new String[] { "1p", "2p", "3p", "4p", "5p", "6p", "7p" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_time);
        lookTime = new HashMap<Integer, LookTime>();
        for (int i = 0; i < 7; i++) {
            // The same extra string is scanned once per day.
            this.setLookTime(getIntent().getStringExtra("lookTime"), i + 1, amGroup[i], pmGroup[i]);
        }
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(UIHelper.finish(this));
        modayFL = (FrameLayout) findViewById(R.id.idModay_FL);
        tuesdayFL = (FrameLayout) findViewById(R.id.idTuesday_FL);
        wednesdayFL = (FrameLayout) findViewById(R.id.idWednesday_FL);
        thursdayFL = (FrameLayout) findViewById(R.id.idThursday_FL);
        fridayFL = (FrameLayout) findViewById(R.id.idFriday_FL);
        saturdayFL = (FrameLayout) findViewById(R.id.idSaturday_FL);
        sundayFL = (FrameLayout) findViewById(R.id.idSunday_FL);
        moday = (TextView) findViewById(R.id.idLook_Time_Moday);
        tuesday = (TextView) findViewById(R.id.idLook_Time_Tuesday);
        wednesday = (TextView) findViewById(R.id.idLook_Time_Wednesday);
        thursday = (TextView) findViewById(R.id.idLook_Time_Thursday);
        friday = (TextView) findViewById(R.id.idLook_Time_Friday);
        saturday = (TextView) findViewById(R.id.idLook_Time_Saturday);
        sunday = (TextView) findViewById(R.id.idLook_Time_Sunday);
        // HashMap iteration order does not matter here, since each key updates only its own day's
        // views.
        for (Map.Entry<Integer, LookTime> entry : lookTime.entrySet()) {
            switch (entry.getKey()) {
            case 1:
                modayFL.setVisibility(View.VISIBLE);
                moday.setText(entry.getValue().getTime());
                break;
            case 2:
                tuesdayFL.setVisibility(View.VISIBLE);
                tuesday.setText(entry.getValue().getTime());
                break;
            case 3:
                wednesdayFL.setVisibility(View.VISIBLE);
                wednesday.setText(entry.getValue().getTime());
                break;
            case 4:
                thursdayFL.setVisibility(View.VISIBLE);
                thursday.setText(entry.getValue().getTime());
                break;
            case 5:
                fridayFL.setVisibility(View.VISIBLE);
                friday.setText(entry.getValue().getTime());
                break;
            case 6:
                saturdayFL.setVisibility(View.VISIBLE);
                saturday.setText(entry.getValue().getTime());
                break;
            case 7:
                sundayFL.setVisibility(View.VISIBLE);
                sunday.setText(entry.getValue().getTime());
                break;
            default:
                break;
            }
        }
    }

    private void setLookTime(String time, int key, String am, String pm) {
        // 48 + key is the character code of the digit key ('0' is 48), so key 3 searches for '3'.
        // A day whose digit is absent gets no entry at all.
        if (time.indexOf(48 + key) != -1) {
            LookTime timeTemp = new LookTime();
            // If the day's morning marker is present, the slot is morning, plus afternoon if that
            // marker is also present. Without the morning marker the slot is taken as afternoon
            // only. Example: for "1a1p3p", day 1 gets am and pm, day 3 gets pm only, and day 2 is
            // skipped.
            if (time.indexOf(am) != -1) {
                timeTemp.setAm(1);
                if (time.indexOf(pm) != -1) {
                    timeTemp.setPm(1);
                }
            }
            else {
                timeTemp.setPm(1);
            }
            lookTime.put(key, timeTemp);
        }
    }
}
