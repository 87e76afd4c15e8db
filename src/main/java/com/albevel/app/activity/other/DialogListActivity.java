/*
 * Shows a titled list of strings passed in the starting Intent and returns the tapped row as the
 * activity result. onCreate inflates the layout, then initView finds the views, initData reads the
 * extras and builds the adapter, and initListener wires the clicks. This order matters because
 * initData and initListener use the views that initView looks up. The type extra is stored only so
 * it can be sent back with the chosen position.
 */
package com.albevel.app.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.DemandDialogAdapter;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;

public class DialogListActivity extends BaseActivity {
    /**
     * These keys name extras in both the caller's Intent and the result Intent; position and type
     * appear in both.
     */
    public static final String   SELECTED_DATA_POSITION_KEY    = "position";
    public static final String   TYPE_KEY    = "type";
    public static final String   TITLE_KEY    = "title";
    public static final String   DATA_KEY = "data";
    
    private int             type;
    private LinearLayout    diaglogLL;
    private TextView        title;
    private ListView        listView;
    private DemandDialogAdapter demandAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_list);
        initView();
        initData();
        initListener();
    }
    
    private void initView(){
        this.diaglogLL = (LinearLayout) this.findViewById(R.id.id_Dialog_List_LL);
        this.title = (TextView) this.findViewById(R.id.id_Dialog_Consultation_NI_Title);
        this.listView = (ListView) this.findViewById(R.id.id_Dialog_Consultation_NI_LV);
    }
    
    private void initData(){
        Intent data = this.getIntent();
        // Defaults to 0 when the caller sends no type; the value is returned unchanged in the
        // result.
        this.type = data.getIntExtra(TYPE_KEY, 0);
        
        ArrayList<String> datas = data.getStringArrayListExtra(DATA_KEY);
        this.title.setText(data.getStringExtra(TITLE_KEY));
        // A value of -1 means no row is preselected. The adapter also receives this value, and
        // only a real index scrolls the list to that row.
        int position = data.getIntExtra(SELECTED_DATA_POSITION_KEY, -1);
        
        this.demandAdapter = new DemandDialogAdapter(this, this.listView, datas, position);
        this.listView.setAdapter(demandAdapter);
        if(position != -1){
            this.listView.setSelection(position);
        }
    }
    
    private void initListener(){
        // Tapping the outer layout closes the dialog without setting a result, so the caller sees
        // RESULT_CANCELED.
        this.diaglogLL.setOnClickListener(UIHelper.finish(this));
        this.listView.setOnItemClickListener(new ListItemClickListener());
    }
    
    /**
     * Returns the tapped row index with the stored type, then closes; for example, tapping the
     * third row yields position 2.
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent data = new Intent();
            data.putExtra(SELECTED_DATA_POSITION_KEY, position);
            data.putExtra(TYPE_KEY, type);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
