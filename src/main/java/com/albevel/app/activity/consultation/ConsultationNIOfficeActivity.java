/*
 * Shows a dialog-style list of offices and lets the user tick several of them, then returns the
 * ticked offices to the caller. The caller passes all offices as the "data" parcelable list and
 * may also pass an earlier selection as "selectData". Each tap on an item adds that office to
 * selectOffices or removes it, and ticks or clears the row's CheckBox to match. The sure button
 * returns selectOffices under "selectData" with RESULT_OK. Cancel, or a tap on the outer layout,
 * closes the screen without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.albevel.app.activity.consultation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.albevel.app.R;
import com.albevel.app.adapter.recyclerview.BaseRecyclerAdapter;
import com.albevel.app.adapter.recyclerview.ConsultationNIOfficeAdapter;
import com.albevel.app.bean.FindDoctorEntity.Office;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

/**
 * @description 会诊中新增会诊科室
 */
public class ConsultationNIOfficeActivity extends Activity implements View.OnClickListener {

    private LinearLayout dialogLL;
    private RecyclerView recyclerView;
    /* 数据源 */
    private ArrayList<Office> offices;
    /* 选中的科室数据 */
    private ArrayList<Office> selectOffices;
    private ConsultationNIOfficeAdapter officeAdapter;

    private ImageButton cancel;
    private ImageButton sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_consultation_n_i_office);

        initView();
        initData();
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        dialogLL = (LinearLayout) findViewById(R.id.id_Office_Dialog_LL);
        recyclerView = (RecyclerView) findViewById(R.id.id_Dialog_Consultation_NI_RV);
        cancel = (ImageButton) findViewById(R.id.id_Dialog_Consultation_NI_Cancle);
        sure = (ImageButton) findViewById(R.id.id_Dialog_Consultation_NI_Sure);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
    }

    private void initData() {
        Intent intent = getIntent();
        dialogLL.setOnClickListener(UIHelper.finish(this));
        offices = intent.getParcelableArrayListExtra("data");
        ArrayList<Office> selectData = intent.getParcelableArrayListExtra("selectData");
        // If no earlier selection was passed, the selection starts empty. Otherwise the caller's
        // list is edited in place.
        if (selectData == null) {
            selectOffices = new ArrayList<>();
        } else {
            selectOffices = selectData;
        }

        // The adapter gets the same selectOffices object, so every change made in the click
        // handler is made to the list the adapter was given.
        officeAdapter = new ConsultationNIOfficeAdapter(this, offices, selectOffices);
        recyclerView.setAdapter(officeAdapter);
    }

    private void initListener() {
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
        officeAdapter.setmOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Office office = offices.get(position);
                // The clicked row's tag is expected to hold its CheckBox. The box is updated here
                // because no notify call redraws the row.
                CheckBox checkBox = (CheckBox) view.getTag();
                // contains and remove rely on Office.equals. The two lists come from separate
                // extras, so they hold separate objects even when they describe the same office.
                if (selectOffices.contains(office)) {
                    selectOffices.remove(office);
                    checkBox.setChecked(false);
                } else {
                    selectOffices.add(office);
                    checkBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_Dialog_Consultation_NI_Cancle:
                this.finish();
                break;
            case R.id.id_Dialog_Consultation_NI_Sure:
                Intent intent = new Intent();
                // The caller reads the result from "selectData", the same key it used to pass in
                // the earlier selection.
                intent.putExtra("selectData", selectOffices);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

}
