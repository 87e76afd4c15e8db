/*
 * Part of the app's server stand-in (see AppServer): prescriptions (the form and its photos and
 * voice note posted to /prescription, my prescriptions) and the stores' replies to them.
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

class Recipe {

	/** What the form sends and a prescription keeps. */
	private static final String[] FIELDS = {"drugInfoId", "drugName", "drugFactory", "quantity", "drugNumber", "name",
			"mobile", "address", "province", "city", "county", "addition", "x", "y"};

	static void register(final AppServer s) {
		// data "prescriptions": {preID, loginName, the form's fields, preTime, pics [urls], voice};
		// no preID: a new one of the logged-in user, reply {flag, preID}; a preID: its photos and voice
		// file (<preID>_<n>.<ext>, <preID>.mp3) are stored, flag -1 when there is no such prescription
		s.uploads.put("/prescription", (fields, files) -> {
			JSONObject reply = new JSONObject();
			String preID = fields.get("preID");
			if (preID.isEmpty()) {
				JSONObject login = new JSONObject();
				login.putAll(fields);
				JSONObject pre = new JSONObject();
				pre.put("preID", String.valueOf(s.nextId("prescriptions")));
				pre.put("id", pre.getIntValue("preID"));
				pre.put("loginName", s.user(login).getString("loginName"));
				for (String key : FIELDS) {
					pre.put(key, fields.get(key));
				}
				pre.put("drugId", fields.get("drugInfoId"));
				pre.put("preTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				pre.put("pics", new JSONArray());
				s.list("prescriptions").add(pre);
				preID = pre.getString("preID");
			} else {
				JSONObject pre = s.find("prescriptions", "preID", preID);
				if (pre == null) {
					throw new AppServer.Flag(-1);
				}
				for (String name : new TreeSet<>(files.values())) {
					if (name.equals(preID + ".mp3")) {
						pre.put("voice", AppServer.FILE_URL + name);
					} else if (name.startsWith(preID + "_")) {
						pre.getJSONArray("pics").add(AppServer.FILE_URL + name);
					}
				}
			}
			reply.put("flag", 0);
			reply.put("preID", preID);
			return reply;
		});
		// the user's prescriptions, newest first, each with replyNum its unread replies; paged
		s.methods.put("getPreHandleRet", in -> {
			String loginName = s.user(in).getString("loginName");
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("prescriptions")) {
				if (loginName.equals(((JSONObject) o).getString("loginName"))) {
					JSONObject pre = (JSONObject) ((JSONObject) o).clone();
					int unread = 0;
					for (JSONObject r : replies(s, pre.getString("preID"))) {
						unread += r.getIntValue("readFlag") == 0 ? 1 : 0;
					}
					pre.put("replyNum", unread);
					found.add(0, pre);
				}
			}
			return AppServer.page(found, in);
		});
		// data "preReplies": {preID, storeID, readFlag (0 unread), appHdlContent (a text reply) or totalPrice
		// and handDrugs [{name, manufacturer, quantity, num, price, subTotal}], disCode}; those to the user's
		// prescription, each with its store's name, address, phone, x and y
		s.methods.put("getPreHandleStore", in -> {
			mine(s, in);
			List<Object> found = new ArrayList<>();
			for (JSONObject r : replies(s, in.getString("preID"))) {
				JSONObject reply = (JSONObject) r.clone();
				JSONObject store = s.find("stores", "id", r.getString("storeID"));
				reply.put("storeName", store.getString("name"));
				for (String key : new String[]{"address", "phone", "x", "y"}) {
					reply.put(key, store.get(key));
				}
				found.add(reply);
			}
			return AppServer.page(found, null);
		});
		// marks the store's reply to the user's prescription read
		s.methods.put("updateReadFlag", in -> {
			mine(s, in);
			for (JSONObject r : replies(s, in.getString("preID"))) {
				if (r.getString("storeID").equals(in.getString("storeID"))) {
					r.put("readFlag", 1);
				}
			}
			return null;
		});
	}

	/** The logged-in user's prescription in.preID; flag -1 when it is not the user's. */
	private static void mine(AppServer s, JSONObject in) throws AppServer.Flag {
		String loginName = s.user(in).getString("loginName");
		JSONObject pre = s.find("prescriptions", "preID", in.getString("preID"));
		if (pre == null || !loginName.equals(pre.getString("loginName"))) {
			throw new AppServer.Flag(-1);
		}
	}

	private static List<JSONObject> replies(AppServer s, String preID) {
		List<JSONObject> found = new ArrayList<>();
		for (Object o : s.list("preReplies")) {
			if (preID.equals(((JSONObject) o).getString("preID"))) {
				found.add((JSONObject) o);
			}
		}
		return found;
	}
}
