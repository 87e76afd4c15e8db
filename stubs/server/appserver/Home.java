/*
 * Part of the app's server stand-in (see AppServer): what the Home tab's feedback screens call.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Home {

	static void register(final AppServer s) {
		// data "feedbacks": a new unhandled one of the logged-in user
		s.methods.put("leaveMsg", in -> {
			JSONObject user = s.user(in);
			JSONObject feedback = new JSONObject();
			feedback.put("id", s.nextId("feedbacks"));
			feedback.put("loginName", user.getString("loginName"));
			feedback.put("name", in.getString("title"));
			feedback.put("content", in.getString("content"));
			feedback.put("person", in.getString("person"));
			feedback.put("phone", in.getString("phone"));
			feedback.put("status", "0");
			feedback.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.list("feedbacks").add(feedback);
			return null;
		});
		// data "feedbacks": the logged-in user's, paged, with their reply and status as stored
		s.methods.put("getLeaveMsgs", in -> {
			String loginName = s.user(in).getString("loginName");
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("feedbacks")) {
				if (loginName.equals(((JSONObject) o).getString("loginName"))) {
					found.add(o);
				}
			}
			return AppServer.page(found, in);
		});
	}
}
