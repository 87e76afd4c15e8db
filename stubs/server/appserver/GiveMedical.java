/*
 * Part of the app's server stand-in (see AppServer): the free-medicine events, joining one
 * (/joinAct) and booking a drug no event offers yet (/actApply) with their photos, and the
 * user's records of both.
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class GiveMedical {

	/** What the forms post and a record keeps under the same name. */
	private static final String[] FIELDS = {"name", "address", "provinceID", "cityID", "countyID", "storeID", "getWay",
			"x", "y", "chronicDisease", "drugName", "status", "activityID"};

	static void register(final AppServer s) {
		// data "events" (see Drugs): all of them
		s.methods.put("getAllActivity", in -> AppServer.page(s.list("events"), null));
		// data "chronicDiseases": [{id, label, value, sort}]
		s.methods.put("getChronicDiseases", in -> AppServer.page(s.list("chronicDiseases"), null));
		// {joinable}: false once the user holds a record of the event
		s.methods.put("checkEnableActivity", in -> {
			String loginName = s.user(in).getString("loginName");
			if (s.find("events", "id", in.getString("activityID")) == null) {
				throw new AppServer.Flag(-1);
			}
			JSONObject data = new JSONObject();
			data.put("joinable", mine(s, "records", loginName, "activityID", in.getString("activityID")) == null);
			return data;
		});
		// data "records": joins {id, loginName, activityID, applyID, the form's fields, mobile, drugNumber,
		// url [photo urls], status, auditOpinion, auditTime, auditor, carryCost, allPrice, rugstore, getTime,
		// sendUser}; a recodeID edits that record, none with an applyID the join made from that booking,
		// else a new one; the photos (<id>_<n>.<ext>) follow the old ones kept (oldPics); reply {flag, recodeID}
		s.uploads.put("/joinAct", (fields, files) -> {
			String loginName = login(s, fields);
			String id = fields.get("recodeID");
			JSONObject record = mine(s, "records", loginName, "id", id);
			if (record == null && id.isEmpty()) {
				record = mine(s, "records", loginName, "applyID", fields.get("applyID"));
			}
			record = save(s, "records", record, id, loginName, fields, files);
			record.putIfAbsent("applyID", fields.get("applyID"));
			record.put("mobile", fields.get("phone"));
			JSONObject reply = new JSONObject();
			reply.put("flag", 0);
			reply.put("recodeID", record.getString("id"));
			return reply;
		});
		// data "applys": bookings {id, loginName, the form's fields, phone, drugNumber, url, status (0 no event,
		// 1 contacting the maker, 2 an event: activityID), auditStatus, auditOpinion, auditTime, auditor};
		// an applyID edits that one, else a new one (status 0, auditStatus 0); reply {flag, applyID}
		s.uploads.put("/actApply", (fields, files) -> {
			String loginName = login(s, fields);
			String id = fields.get("applyID");
			JSONObject apply = save(s, "applys", mine(s, "applys", loginName, "id", id), id, loginName, fields, files);
			apply.put("phone", fields.get("phone"));
			apply.putIfAbsent("status", 0);
			apply.putIfAbsent("auditStatus", 0);
			JSONObject reply = new JSONObject();
			reply.put("flag", 0);
			reply.put("applyID", apply.getString("id"));
			return reply;
		});
		// the user's joins, each with its event (factoryActivity), chosen store (suggestStore) and area names
		s.methods.put("getMyActivityRecords", in -> AppServer.page(view(s, "records", s.user(in), "factoryActivity", "suggestStore"), null));
		// the user's bookings, each with its event (activity), store and area names
		s.methods.put("getMyActivityApplys", in -> AppServer.page(view(s, "applys", s.user(in), "activity", "store"), null));
		s.methods.put("deleRecode", in -> delete(s, "records", in, "recodeID"));
		s.methods.put("deleApply", in -> delete(s, "applys", in, "applyID"));
	}

	private static String login(AppServer s, Map<String, String> fields) throws AppServer.Flag {
		JSONObject login = new JSONObject();
		login.putAll(fields);
		return s.user(login).getString("loginName");
	}

	/** The user's item of the list whose key is value (not empty). */
	private static JSONObject mine(AppServer s, String list, String loginName, String key, String value) {
		for (Object o : s.list(list)) {
			JSONObject item = (JSONObject) o;
			if (loginName.equals(item.getString("loginName")) && value != null && !value.isEmpty()
					&& value.equals(item.getString(key))) {
				return item;
			}
		}
		return null;
	}

	/** Stores the form into item (a new one when null and no id was named; flag -1 when one was). */
	private static JSONObject save(AppServer s, String list, JSONObject item, String id, String loginName,
			Map<String, String> fields, Map<String, String> files) throws AppServer.Flag {
		if (item == null) {
			if (!id.isEmpty()) {
				throw new AppServer.Flag(-1);
			}
			item = new JSONObject();
			item.put("id", String.valueOf(s.nextId(list)));
			item.put("loginName", loginName);
			s.list(list).add(item);
		}
		for (String key : FIELDS) {
			if (fields.containsKey(key)) {
				item.put(key, fields.get(key));
			}
		}
		item.put("drugNumber", fields.get("drugNum"));
		JSONArray urls = new JSONArray();
		for (String old : fields.get("oldPics").split(",")) {
			if (!old.isEmpty()) {
				urls.add(old);
			}
		}
		for (String name : new TreeSet<>(files.values())) {
			urls.add(AppServer.FILE_URL + name);
		}
		item.put("url", urls);
		return item;
	}

	/** The user's items as the app reads them: with the event, the store and the area names. */
	private static List<Object> view(AppServer s, String list, JSONObject user, String event, String store) {
		List<Object> found = new ArrayList<>();
		for (Object o : s.list(list)) {
			JSONObject item = (JSONObject) ((JSONObject) o).clone();
			if (user.getString("loginName").equals(item.getString("loginName"))) {
				item.put(event, s.find("events", "id", item.getString("activityID")));
				item.put(store, s.find("stores", "id", item.getString("storeID")));
				for (String level : new String[]{"province", "city", "county"}) {
					JSONObject area = s.find("areas", "id", item.getString(level + "ID"));
					item.put(level + "Name", area == null ? null : area.getString("name"));
				}
				found.add(item);
			}
		}
		return found;
	}

	private static Object delete(AppServer s, String list, JSONObject in, String key) throws AppServer.Flag {
		JSONObject item = mine(s, list, s.user(in).getString("loginName"), "id", in.getString(key));
		if (item == null) {
			throw new AppServer.Flag(-1);
		}
		s.list(list).remove(item);
		return null;
	}
}
