/*
 * Part of the app's server stand-in (see AppServer): the profile screens' calls (my information
 * and its edits, the password, the drugs the user cares about).
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class Profile {

	/** What updateMyInfo takes as the login and its checks, not as the user's information. */
	private static final List<String> NOT_STORED = Arrays.asList("loginName", "loginToken", "nickname",
			"validateCode", "updTypeFlag");

	static void register(final AppServer s) {
		// the stored user as UserInfo: its fields, the login's under "user", careTypes [] when none
		s.methods.put("getMyInfo", in -> {
			JSONObject data = (JSONObject) s.user(in).clone();
			data.remove("password");
			data.put("user", data.clone());
			if (data.get("careTypes") == null) {
				data.put("careTypes", new JSONArray());
			}
			return data;
		});
		// stores the fields sent ("realname" under getMyInfo's "realName"); a new phone needs the code sent to it, flag 5
		s.methods.put("updateMyInfo", in -> {
			JSONObject user = s.user(in);
			String phone = in.getString("phone");
			if (phone != null && !String.valueOf(s.checkCodes.get(phone)).equals(in.getString("validateCode"))) {
				throw new AppServer.Flag(5);
			}
			for (String key : in.keySet()) {
				if (!NOT_STORED.contains(key)) {
					user.put("realname".equals(key) ? "realName" : key, in.get(key));
				}
			}
			return null;
		});
		// the user with a new login token; flag 7 old password wrong, 6 new and confirm differ
		s.methods.put("updateMyPwd", in -> {
			JSONObject user = s.user(in);
			if (!user.getString("password").equals(in.getString("oldPassword"))) {
				throw new AppServer.Flag(7);
			}
			if (!in.getString("newPassword").equals(in.getString("verifyPassword"))) {
				throw new AppServer.Flag(6);
			}
			user.put("password", in.getString("newPassword"));
			user.put("loginToken", UUID.randomUUID().toString());
			JSONObject data = (JSONObject) user.clone();
			data.remove("password");
			return data;
		});
		// data "drugTypes": [{id, pid, name}]; those under type.pid ("" the top), each with its childs
		s.methods.put("getDrugTypes", in -> AppServer.page(types(s, in.getJSONObject("type").getString("pid")), null));
	}

	private static List<Object> types(AppServer s, String pid) {
		List<Object> found = new ArrayList<>();
		for (Object o : s.list("drugTypes")) {
			JSONObject type = (JSONObject) o;
			if (pid.equals(type.getString("pid"))) {
				JSONObject item = (JSONObject) type.clone();
				item.put("childs", types(s, type.getString("id")));
				found.add(item);
			}
		}
		return found;
	}
}
