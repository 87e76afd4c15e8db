/*
 * Shows one medical record's text and image grid, and lets the user open screens to delete images,
 * upload images or edit the text through a bottom popup menu. The record arrives as a serializable
 * "record" extra. Its images come from the record's picture list or, when that list is empty, from
 * local files named after the record id. Each child screen gets the current record and returns its
 * changes through onActivityResult, which updates both the shown list and the record so the next
 * child screen sees them. When anything changed, closing the screen broadcasts "on_refresh_action"
 * so the record list reloads.
 */
package com.albevel.app.activity.medicalrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.gridview.MedicalRecordDetailAdapter;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;

public class MedicalRecordDetailActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	private static final int DELETE_REQUEST_CODE = 1;
	private static final int UPLOAD_REQUEST_CODE = 2;
	private static final int EDIT_REQUEST_CODE = 3;
	private View parentView;
	private PopupWindow editPopWindow;
	private AppContext appContext;
	private MyGridView imageGV;
	private TextView content;
	private Button editBtn;
	/**
	 * Shown image URIs, kept as a list separate from record.getPics(), so every delete or upload
	 * result is applied to both.
	 */
	private ArrayList<String> images;
	private MedicalRecord record;
	private MedicalRecordDetailAdapter imagesAdapter;
	private Context mContext;
	/**
	 * Set once any child screen reports a change; it is read only in onDestroy.
	 */
	private boolean refreshFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_medical_record_detail, null, false);
		setContentView(parentView);
		// initView must come first: initData fills content and imageGV, and initListener attaches
		// to editBtn and imageGV.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list screen registers a receiver for this action and reloads its first page when it
		// arrives.
		if (refreshFlag) {
			sendBroadcast(new Intent("on_refresh_action"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves the view, the record and refreshFlag untouched.
		if (resultCode == RESULT_OK) {
			ArrayList<String> newImages;
			switch (requestCode) {
			case DELETE_REQUEST_CODE:
				newImages = data.getStringArrayListExtra("deleteUrls");
				// Every returned URL is removed from both lists; if the last image goes, the grid
				// is hidden.
				images.removeAll(newImages);
				imagesAdapter.notifyDataSetChanged();
				if (imagesAdapter.getCount() == 0) {
					imageGV.setVisibility(View.GONE);
				}
				record.getPics().removeAll(newImages);
				refreshFlag = true;
				break;
			case UPLOAD_REQUEST_CODE:
				newImages = data.getStringArrayListExtra("imageUrls");
				images.addAll(newImages);
				imagesAdapter.notifyDataSetChanged();
				// An upload may follow a state where the grid was hidden for having no images, so
				// it is shown again.
				if (imageGV.getVisibility() == View.GONE) {
					imageGV.setVisibility(View.VISIBLE);
				}
				refreshFlag = true;
				record.getPics().addAll(newImages);
				break;
			case EDIT_REQUEST_CODE:
				String msg = data.getStringExtra("content");
				content.setText(msg);
				// Kept in the record too, which changePage hands to the next edit screen.
				record.setState(msg);
				if (!TextUtils.isEmpty(msg)) {
					content.setVisibility(View.VISIBLE);
				} else {
					content.setVisibility(View.GONE);
				}
				// The child tells whether the text changed; an earlier change still reloads the list.
				refreshFlag = refreshFlag || data.getBooleanExtra("refreshFlag", false);
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		imageGV = (MyGridView) findViewById(R.id.id_Medical_Record_Detail_ImgGV);
		imageGV.setScrollViewFlag(true);
		content = (TextView) findViewById(R.id.id_Medical_Record__Detail_Content);
		editBtn = (Button) findViewById(R.id.id_Medical_Record_Detail_EditBtn);

		// The popup is built once here and reused for every tap on the edit button.
		initPopWindow();
	}

	private void initPopWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.popwindow_medical_record_detail_edit, null);
		// The popup fills the window with a transparent background; being focusable and
		// outside-touchable lets a touch outside its content close it.
		editPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		editPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		editPopWindow.setFocusable(true);
		editPopWindow.setOutsideTouchable(true);

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.id_PopWindow_Medical_Record_DetailRL);
		Button delete = (Button) view.findViewById(R.id.id_PopWindow_Medical_Record_Detail_Delete);
		Button upload = (Button) view.findViewById(R.id.id_PopWindow_Medical_Record_Detail_Upload);
		Button edit = (Button) view.findViewById(R.id.id_PopWindow_Medical_Record_Detail_Edit);
		Button cancel = (Button) view.findViewById(R.id.id_PopWindow_Medical_Record_Detail_Cancel);
		PopBtnOnClickListener listener = new PopBtnOnClickListener();
		// The backdrop layout and the cancel button match no case in onClick, so tapping them only
		// dismisses the popup.
		layout.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		upload.setOnClickListener(listener);
		edit.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}

	private class PopBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_PopWindow_Medical_Record_Detail_Delete:
				// Deleting needs at least one shown image; otherwise a toast is shown and no
				// screen opens.
				if (images.size() > 0) {
					changePage(MedicalRecordChangeDeleteActivity.class, DELETE_REQUEST_CODE);
				} else {
					showToastMessage("请上传图片后,再管理图片!!");
				}
				break;
			case R.id.id_PopWindow_Medical_Record_Detail_Upload:
				// Upload is refused only when the record's picture list holds exactly the maximum
				// count; any other size opens the upload screen.
				if (record.getPics().size() == ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE) {
					showToastMessage("您只能存放12张病历!!");
				} else {
					changePage(MedicalRecordChangeUploadActivity.class, UPLOAD_REQUEST_CODE);
				}

				break;
			case R.id.id_PopWindow_Medical_Record_Detail_Edit:
				changePage(MedicalRecordChangeMsgActivity.class, EDIT_REQUEST_CODE);
				break;
			}
			// This runs after every branch, so each tap closes the menu.
			editPopWindow.dismiss();
		}
	}

	private void changePage(Class<?> cls, int requestCode) {
		// mContext is set in initData, so this works only after onCreate; the record goes out
		// under the key "medicalRecord", not the "record" key this screen reads.
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("medicalRecord", record);
		startActivityForResult(intent, requestCode);
	}

	private void initData() {
		appContext = (AppContext) getApplication();
		mContext = this;
		record = (MedicalRecord) getIntent().getSerializableExtra("record");
		String msg = record.getState();
		// A null or empty text hides the text view; otherwise the view shows the text.
		if (TextUtils.isEmpty(msg)) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(msg);
		}
		initImageData();
	}

	private void initImageData() {
		String uploadDir = AbFileUtil.getMedicalRecordDir(this);
		images = new ArrayList<String>();
		String id = record.getId();
		if (record.getPics().size() == 0) {
			for (int i = 1; i <= ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE; i++) {
				for (int j = 0; j < 3; j++) {
					String path = "";
					switch (j) {
					case 0:
						path = uploadDir + "/" + id + "_" + i + ".jpg";
						break;
					case 1:
						path = uploadDir + "/" + id + "_" + i + ".jpeg";
						break;
					case 2:
						path = uploadDir + "/" + id + "_" + i + ".png";
						break;
					}
					File file = new File(path);
					if (file.exists()) {
						images.add("file://" + file.getPath());
						// This breaks only the extension loop, moving on to the next index.
						break;
					}
				}
			}
		} else {
			images.addAll(record.getPics());
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width in pixels is handed to the adapter along with the shared images list.
		imagesAdapter = new MedicalRecordDetailAdapter(appContext, this, images, dm.widthPixels);
		imageGV.setAdapter(imagesAdapter);

		// An empty list hides the grid; an upload result shows it again.
		if (imagesAdapter.getCount() == 0) {
			imageGV.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		imageGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole list and the tapped position go to showBigImage.
				showBigImage(images, position);
			}
		});
	}
}
