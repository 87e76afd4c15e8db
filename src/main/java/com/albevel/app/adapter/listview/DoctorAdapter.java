/*
 * Lists doctors using a layout resource supplied by the caller, with each row showing one Doctor's
 * photo, name, job title, department and hospital. Photos go through the AppContext's shared
 * loader, options and listener. The views are found once per inflated row and kept in a ViewHolder
 * tag for reuse, and each bound view is also tagged with its Doctor.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.Doctor;
import com.albevel.app.util.BitmapManager;

import java.util.List;

/**
 * 用于医生信息显示的适配器
 */
public class DoctorAdapter extends BaseAdapter {
	private LayoutInflater listContainer;	
	/**
	 * Layout id supplied by the caller; it must contain the five view ids looked up in getView.
	 */
	private int itemViewResource;			
	private List<Doctor> listItems;
	
	private BitmapManager bmpManager;
	private AppContext app;
	
	/**
	 * 构造函数
	 * @param context
	 * @param data
	 * @param resource
	 * @param app
	 */
	public DoctorAdapter(Context context, List<Doctor> data,int resource, AppContext app) {
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;
		this.listItems = data;
        this.bmpManager = new BitmapManager();
        this.app = app;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			holder.img = (ImageView)convertView.findViewById(R.id.idDoctor_img);
            holder.name = (TextView)convertView.findViewById(R.id.idDoctor_Name);
            holder.jobTitle = (TextView)convertView.findViewById(R.id.idDoctor_JobTitle);
            holder.office = (TextView)convertView.findViewById(R.id.idDoctor_Office);
            holder.hospital = (TextView)convertView.findViewById(R.id.idDoctor_Hospital);
			//设置控件集到convertView
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		//设置文字和图片
		Doctor doctor = listItems.get(position);
		
		//显示图片
		String imgURL = doctor.getPhotograph();
        app.loader.displayImage(imgURL, holder.img,
                app.options,
                app.imageListener);

		// For a non-empty photo URL, the background is made transparent and the image view is
		// tagged with the doctor; with an empty URL, neither is changed.
		if(!"".equals(imgURL)) {
            holder.img.setBackgroundColor(Color.TRANSPARENT);
            holder.img.setTag(doctor);
        }

		holder.name.setText(doctor.getName());
        // Tagging each view with its Doctor lets code holding only the view read back the doctor
        // it shows.
        holder.name.setTag(doctor);

		// Codes 1 to 4 map to titles; any other value shows none.
		switch (doctor.getTechnicalPost()) {
			case 1:
				holder.jobTitle.setText("职称:主任医师(教授)");
				break;
			case 2:
				holder.jobTitle.setText("职称:副主任医师(副教授)");
				break;
			case 3:
				holder.jobTitle.setText("职称:主治医师");
				break;
			case 4:
				holder.jobTitle.setText("职称:住院医师");
				break;
			default:
				// Clearing the text here keeps a recycled row from showing the previous doctor's
				// title.
				holder.jobTitle.setText("");
				break;
		}

        holder.jobTitle.setTag(doctor);

        // Expects getTechnical() and getHospital() to return objects whose names follow fixed
        // label prefixes.
        holder.office.setText("科室:"+doctor.getTechnical().getName());
        holder.office.setTag(doctor);
        holder.hospital.setText("医院:"+doctor.getHospital().getName());
        holder.hospital.setTag(doctor);

		return convertView;
	}
	
	private class ViewHolder{
        public ImageView img;
        public TextView name;
        public TextView jobTitle;
        public TextView office;
        public TextView hospital;
	}
}
