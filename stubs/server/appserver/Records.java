/*
 * Part of the app's server stand-in (see AppServer): medical records (the text and photos posted
 * to /case, my records, deleting a record or some of its pictures).
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class Records {

	/** What the text post sends and a record keeps. */
	private static final String[] FIELDS = {"hos", "techn", "doctor", "seeDate", "state"};

	static void register(final AppServer s) {
		// data "cases": {id, loginName, name, hos, techn, doctor, seeDate, state, pics [urls]};
		// no caseID: a new record of the logged-in user, reply {flag, caseID}; a caseID: its photos
		// (<caseID>_<n>.<ext>, kept as case<caseID>_<n>.<ext>) are added, or without photos its text replaced; flag -1 when there is no such record
		s.uploads.put("/case", (fields, files) -> {
			String caseID = fields.get("caseID");
			if (caseID.isEmpty()) {
				JSONObject login = new JSONObject();
				login.putAll(fields);
				JSONObject record = new JSONObject();
				record.put("id", s.nextId("cases"));
				record.put("loginName", s.user(login).getString("loginName"));
				for (String key : FIELDS) {
					record.put(key, fields.get(key));
				}
				record.put("pics", new JSONArray());
				s.list("cases").add(record);
				caseID = record.getString("id");
			} else {
				JSONObject record = s.find("cases", "id", caseID);
				if (record == null) {
					throw new AppServer.Flag(-1);
				}
				if (files.isEmpty()) {
					record.put("state", fields.get("state"));
				}
				JSONArray pics = record.getJSONArray("pics");
				for (String name : new TreeSet<>(files.values())) {
					if (name.startsWith(caseID + "_")) {
						// kept as case<caseID>_<n>, n the first free, so a later post's own numbering overwrites none
						String kept;
						int n = 1;
						while (pics.contains(AppServer.FILE_URL + (kept = "case" + caseID + "_" + n
								+ name.substring(name.lastIndexOf('.')))) || s.files.containsKey(kept)) {
							n++;
						}
						s.files.put(kept, s.files.remove(name));
						pics.add(AppServer.FILE_URL + kept);
					}
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("flag", 0);
			reply.put("caseID", caseID);
			return reply;
		});
		// the user's records, newest first; paged
		s.methods.put("getCases", in -> {
			String loginName = s.user(in).getString("loginName");
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("cases")) {
				if (loginName.equals(((JSONObject) o).getString("loginName"))) {
					found.add(0, o);
				}
			}
			return AppServer.page(found, in);
		});
		// empty pics: the user's record goes with its files; else the pictures whose {"url"} pics name;
		// flag -1 when the record is not the user's
		s.methods.put("deleCase", in -> {
			String loginName = s.user(in).getString("loginName");
			JSONObject record = s.find("cases", "id", in.getString("caseID"));
			if (record == null || !loginName.equals(record.getString("loginName"))) {
				throw new AppServer.Flag(-1);
			}
			List<String> urls = new ArrayList<>();
			for (Object pic : in.getJSONArray("pics")) {
				urls.add(JSON.parseObject(pic.toString()).getString("url"));
			}
			if (urls.isEmpty()) {
				s.list("cases").remove(record);
				urls.addAll(record.getJSONArray("pics").toJavaList(String.class));
			} else {
				record.getJSONArray("pics").removeAll(urls);
			}
			for (String url : urls) {
				s.files.remove(url.substring(AppServer.FILE_URL.length()));
			}
			return null;
		});
	}
}
