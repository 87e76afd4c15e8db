/*
 * Part of the app's server stand-in (see AppServer): what the start path calls.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class Start {

	static void register(final AppServer s) {
		// the newest version and its package's address; data "app": {"version", "file"}
		s.methods.put("getAppVerAndUrl", in -> {
			JSONObject app = s.db.getJSONObject("app");
			if (app == null) {
				throw new AppServer.Flag(-1);
			}
			JSONObject data = new JSONObject();
			data.put("version", app.getString("version"));
			data.put("url", AppServer.FILE_URL + app.getString("file"));
			return data;
		});
		// data "users": the user with a new login token; flag 2 no such user, 3 wrong password
		s.methods.put("appLogin", in -> {
			JSONObject user = s.find("users", "loginName", in.getString("loginName"));
			if (user == null) {
				throw new AppServer.Flag(2);
			}
			if (!user.getString("password").equals(in.getString("password"))) {
				throw new AppServer.Flag(3);
			}
			user.put("loginToken", UUID.randomUUID().toString());
			user.put("nickname", in.getString("nickname"));
			JSONObject data = (JSONObject) user.clone();
			data.remove("password");
			return data;
		});
		// data "messages": those of the type asked, paged
		s.methods.put("getNewMsgs", in -> {
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("messages")) {
				if (((JSONObject) o).getIntValue("type") == in.getIntValue("type")) {
					found.add(o);
				}
			}
			return AppServer.page(found, in);
		});
	}
}
