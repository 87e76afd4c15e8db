/*
 * Part of the app's server stand-in (see AppServer): online consultations (opening one, my
 * consultations, the chat's history and the messages and pictures posted to /consul).
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

class Consultation {

	/** What the form sends and a consultation keeps. */
	private static final String[] FIELDS = {"realName", "phone", "homeAddress", "workUnit", "hos", "illnessName",
			"demandCode", "historyDrug"};

	static void register(final AppServer s) {
		// data "consultations": {id, consulID, loginName, the form's fields, techIds [department ids], createDate,
		// status (1: an unread reply)}; a new one of the user, reply {consulID}
		s.methods.put("createConsultation", in -> {
			JSONObject c = new JSONObject();
			c.put("id", s.nextId("consultations"));
			c.put("consulID", c.getString("id"));
			c.put("loginName", s.user(in).getString("loginName"));
			for (String key : FIELDS) {
				c.put(key, in.get(key));
			}
			JSONArray techIds = new JSONArray();
			for (Object o : in.getJSONArray("techIds")) {
				techIds.add(((JSONObject) o).getString("id"));
			}
			c.put("techIds", techIds);
			c.put("createDate", now());
			c.put("status", 0);
			s.list("consultations").add(c);
			JSONObject reply = new JSONObject();
			reply.put("consulID", c.getString("consulID"));
			return reply;
		});
		// the user's consultations, newest first, each with techNames its departments' names; paged
		s.methods.put("getConsultations", in -> {
			String loginName = s.user(in).getString("loginName");
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("consultations")) {
				if (loginName.equals(((JSONObject) o).getString("loginName"))) {
					JSONObject c = (JSONObject) ((JSONObject) o).clone();
					JSONArray names = new JSONArray();
					for (Object id : c.getJSONArray("techIds")) {
						names.add(s.find("departments", "id", id).getString("name"));
					}
					c.put("techNames", names);
					found.add(0, c);
				}
			}
			return AppServer.page(found, in);
		});
		// data "consulMsgs": {id, msgID, consulID, sendLoginName, content, pics [urls], createTime}; those of the
		// user's consultation newest first, the page moved on by pageInfo.addNum (messages sent since the first
		// page); reading marks the consultation's replies read
		s.methods.put("getMsgsByConsultationId", in -> {
			JSONObject c = mine(s, in);
			c.put("status", 0);
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("consulMsgs")) {
				if (c.getString("consulID").equals(((JSONObject) o).getString("consulID"))) {
					found.add(0, o);
				}
			}
			JSONObject page = in.getJSONObject("pageInfo");
			int size = page.getIntValue("pageSize");
			int from = Math.min((page.getIntValue("currentPage") - 1) * size + page.getIntValue("addNum"), found.size());
			JSONObject result = new JSONObject();
			result.put("dataList", new JSONArray(found.subList(from, Math.min(from + size, found.size()))));
			return result;
		});
		// a message to the user's consultation: its content, or its pictures (stored, served at FILE_URL + name)
		s.uploads.put("/consul", (fields, files) -> {
			JSONObject in = new JSONObject();
			in.putAll(fields);
			JSONObject c = mine(s, in);
			JSONObject msg = new JSONObject();
			msg.put("id", s.nextId("consulMsgs"));
			msg.put("msgID", msg.getString("id"));
			msg.put("consulID", c.getString("consulID"));
			msg.put("sendLoginName", c.getString("loginName"));
			msg.put("content", fields.get("content"));
			JSONArray pics = new JSONArray();
			for (String name : new TreeSet<>(files.values())) {
				pics.add(AppServer.FILE_URL + name);
			}
			msg.put("pics", pics);
			msg.put("createTime", now());
			s.list("consulMsgs").add(msg);
			JSONObject reply = new JSONObject();
			reply.put("flag", 0);
			return reply;
		});
	}

	/** The logged-in user's consultation consulID; flag -1 when it is not the user's. */
	private static JSONObject mine(AppServer s, JSONObject in) throws AppServer.Flag {
		String loginName = s.user(in).getString("loginName");
		JSONObject c = s.find("consultations", "consulID", in.getString("consulID"));
		if (c == null || !loginName.equals(c.getString("loginName"))) {
			throw new AppServer.Flag(-1);
		}
		return c;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
