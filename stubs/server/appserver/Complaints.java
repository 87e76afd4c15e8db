/*
 * Part of the app's server stand-in (see AppServer): the hospital complaints' calls (filing and
 * correcting one, my complaints with their handling steps, the named steps).
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Complaints {

	/** What createComplaint stores of the form; "assist" only a new complaint sends. */
	private static final String[] FIELDS = {"hosName", "hosRank", "hosAddress", "userName", "phone", "userAddress", "assist"};

	static void register(final AppServer s) {
		// data "complaints": {id, loginName, the form's fields, status, createDate, disposes [{label, opinion, status}]
		// newest first}; the user's, newest first, paged
		s.methods.put("getComplaints", in -> {
			String loginName = s.user(in).getString("loginName");
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("complaints")) {
				if (loginName.equals(((JSONObject) o).getString("loginName"))) {
					found.add(0, o);
				}
			}
			return AppServer.page(found, in);
		});
		// an empty id files a new complaint (status 1, no steps handled yet); otherwise corrects the user's complaint of that id
		s.methods.put("createComplaint", in -> {
			String loginName = s.user(in).getString("loginName");
			JSONObject complaint;
			if ("".equals(in.getString("id"))) {
				complaint = new JSONObject();
				complaint.put("id", String.valueOf(s.nextId("complaints")));
				complaint.put("loginName", loginName);
				complaint.put("status", 1);
				complaint.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				complaint.put("disposes", new JSONArray());
				s.list("complaints").add(complaint);
			} else {
				complaint = s.find("complaints", "id", in.getString("id"));
				if (complaint == null || !loginName.equals(complaint.getString("loginName"))) {
					throw new AppServer.Flag(5);
				}
			}
			for (String key : FIELDS) {
				if (in.containsKey(key)) {
					complaint.put(key, in.get(key));
				}
			}
			return complaint;
		});
		// data "compStatus": the named handling steps [{value, label}]
		s.methods.put("getCompStatus", in -> AppServer.page(s.list("compStatus"), null));
	}
}
