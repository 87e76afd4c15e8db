/*
 * Shows feedback records in a layout the caller supplies, with title, summary, creation time and a
 * processed or unprocessed label per row; the views are cached in a holder stored on the row's
 * tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.Feedback;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<Feedback> feedbacks; 			//问题反馈集合
	private LayoutInflater layoutInflater;		//视图容器
	/**
	 * This layout must contain the four feedback_* ids, or findViewById returns null and the first
	 * setText in getView fails.
	 */
	private int itemViewResource;				//自定义项视图源 
	
	public FeedbackAdapter(Context context, List<Feedback> data, int resource) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.feedbacks = data;
	}
	
	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Feedback at this position, so callers can read the record from an item
		// click.
		return feedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView = null;
		
		if (convertView == null) {

			convertView = layoutInflater.inflate(itemViewResource, null);

			listItemView = new ListItemView();
			
			listItemView.feedback_title = (TextView)convertView.
				findViewById(R.id.feedback_title);
			listItemView.feedback_summary = (TextView)convertView.
				findViewById(R.id.feedback_summary);
			listItemView.feedback_time = (TextView)convertView.
				findViewById(R.id.feedback_time);
			listItemView.feedback_status = (TextView)convertView.
				findViewById(R.id.feedback_status);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}	

		Feedback temp = feedbacks.get(position);
		listItemView.feedback_title.setText(temp.getName());
		// The bound Feedback is also stored on the title view's tag.
		listItemView.feedback_title.setTag(temp);
		listItemView.feedback_summary.setText(temp.getContent());
		listItemView.feedback_time.setText(temp.getCreateDate());
		// Only the string "1" shows as processed and any other value shows as unprocessed, and
		// getStatus must not return null because equals is called on it.
		if (temp.getStatus().equals("1")) {
			listItemView.feedback_status.setText("已处理");
		} else {
			listItemView.feedback_status.setText("未处理");
		}
		
		return convertView;
	}
	
	static class ListItemView{				//自定义控件集合  
        public TextView feedback_title;
        public TextView feedback_summary;
        public TextView feedback_time;
        public TextView feedback_status;
	}
}
