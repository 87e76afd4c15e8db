/*
 * Part of the app's server stand-in (see AppServer): the account screens' calls, and the outside
 * phone-region service (getMobileCodeInfo) that WebServiceTestActivity asks.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.UUID;

class Account {

	static void register(final AppServer s) {
		// a 6-digit code "sent by SMS" to the phone: the one given (register), or the user's (reset, by loginName)
		s.methods.put("getCheckcodeByMobile", in -> {
			String phone = in.getString("phone");
			if (in.getString("loginName") != null) {
				JSONObject user = s.find("users", "loginName", in.getString("loginName"));
				if (user == null) {
					throw new AppServer.Flag(2);
				}
				phone = user.getString("phone");
			}
			s.checkCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
			return null;
		});
		// a new user, logged in; flag 1 name taken, 5 wrong code
		s.methods.put("appRegiste", in -> {
			if (s.find("users", "loginName", in.getString("loginName")) != null) {
				throw new AppServer.Flag(1);
			}
			checkCode(s, in.getString("phone"), in);
			JSONObject user = new JSONObject();
			for (String key : new String[]{"loginName", "password", "phone", "nickname"}) {
				user.put(key, in.getString(key));
			}
			user.put("loginToken", UUID.randomUUID().toString());
			s.list("users").add(user);
			return withoutPassword(user);
		});
		// data "agreement": {title, content}
		s.methods.put("getServiceAgreement", in -> {
			JSONObject agreement = s.db.getJSONObject("agreement");
			if (agreement == null) {
				throw new AppServer.Flag(-1);
			}
			return agreement;
		});
		// the new password, checked by the code sent to the user's phone; flag 2 no such user, 5 wrong code
		s.methods.put("getPwdByMobile", in -> {
			JSONObject user = s.find("users", "loginName", in.getString("loginName"));
			if (user == null) {
				throw new AppServer.Flag(2);
			}
			checkCode(s, user.getString("phone"), in);
			user.put("password", in.getString("password"));
			JSONObject data = withoutPassword(user);
			data.remove("loginToken");
			return data;
		});
		s.methods.put("appLogout", in -> {
			s.user(in).remove("loginToken");
			return null;
		});
		// webxml.com.cn's phone-region service (plain text); data "mobileCodes": [{prefix, region}]
		s.methods.put("getMobileCodeInfo", in -> {
			String code = in.getString("mobileCode");
			for (Object o : s.list("mobileCodes")) {
				if (code.startsWith(((JSONObject) o).getString("prefix"))) {
					return code + "：" + ((JSONObject) o).getString("region");
				}
			}
			return "没有此号码记录";
		});
	}

	private static void checkCode(AppServer s, String phone, JSONObject in) throws AppServer.Flag {
		if (phone == null || !in.getString("validateCode").equals(s.checkCodes.get(phone))) {
			throw new AppServer.Flag(5);
		}
	}

	private static JSONObject withoutPassword(JSONObject user) {
		JSONObject data = (JSONObject) user.clone();
		data.remove("password");
		return data;
	}
}
