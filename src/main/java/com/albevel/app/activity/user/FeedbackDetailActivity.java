/*
 * Shows one feedback entry passed as the Serializable extra "feedback": its title, content and
 * update time, whether it was handled, and the reply with its time.
 */
package com.albevel.app.activity.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.Feedback;
import com.albevel.app.util.UIHelper;

public class FeedbackDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		// 回退
		 ((ImageView)
		 findViewById(R.id.back)).setOnClickListener(UIHelper.finish(FeedbackDetailActivity.this));
		 Feedback fb=(Feedback) this.getIntent().getSerializableExtra("feedback");
		 ((TextView) findViewById(R.id.tvTitle)).setText(fb.getName());
		 ((TextView) findViewById(R.id.tvContent)).setText(fb.getContent());
		 ((TextView) findViewById(R.id.tvTime)).setText(fb.getUpdateDate());
		 // Status "1" is displayed as handled (已处理); any other value is displayed as unhandled
		 // (未处理).
		 if (fb.getStatus().equals("1")) {
			 ((TextView) findViewById(R.id.tvStatus)).setText("已处理");
		}else {
			((TextView) findViewById(R.id.tvStatus)).setText("未处理");
		}
		 ((TextView) findViewById(R.id.tvComment)).setText(fb.getAnswerContent());
		 ((TextView) findViewById(R.id.tvCommentTime)).setText(fb.getAnswerTime());
	}
	

}
