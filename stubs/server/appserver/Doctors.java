/*
 * Part of the app's server stand-in (see AppServer): finding a doctor (the search conditions, the
 * doctors found) and the hospital rankings.
 */
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Doctors {

	static void register(final AppServer s) {
		// data "areas": [{id, pid, code, name, type}], pid "1" at the top; those under area.pid, each with its childs
		s.methods.put("getAreaByParentId", in -> AppServer.page(tree(s, "areas", in.getJSONObject("area")
				.getString("pid")), null));
		// data "departments": [{id, pid, name, state}], pid "" at the top; those under pid, each with its childs
		s.methods.put("getDepartments", in -> AppServer.page(tree(s, "departments", in.getString("pid")), null));
		// data "postTitles", "hospitalRanks", "expertLevels": [{id, label, sort, value}]
		s.methods.put("getPostTitles", in -> dicts(s, in, "postTitles"));
		s.methods.put("getHospitalRanks", in -> dicts(s, in, "hospitalRanks"));
		s.methods.put("getExpertLevel", in -> dicts(s, in, "expertLevels"));
		// data "hospitals": [{id, name, areaID, rankValue, ranking, specials: [{technicalID, ranking}]}];
		// those in the area (at any depth) and of the level, rankValue "1" any level
		s.methods.put("getHospitalsByAreaRank", in -> {
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("hospitals")) {
				JSONObject h = (JSONObject) o;
				if (under(s, "areas", h.getString("areaID"), in.getString("areaID"))
						&& ("1".equals(in.getString("rankValue")) || is(in.getString("rankValue"), h.get("rankValue")))) {
					found.add(h);
				}
			}
			return AppServer.page(found, null);
		});
		// the ranked hospitals by ranking, at most 50
		s.methods.put("getHospitalTop50", in -> {
			List<JSONObject> found = new ArrayList<>();
			for (Object o : s.list("hospitals")) {
				if (((JSONObject) o).getIntValue("ranking") > 0) {
					found.add((JSONObject) o);
				}
			}
			return top50(found);
		});
		// the hospitals ranked in the department technicalID by that ranking (also as sepRank), at most 50
		s.methods.put("getSpecialHospitalTop50", in -> {
			List<JSONObject> found = new ArrayList<>();
			for (Object o : s.list("hospitals")) {
				for (Object sp : ((JSONObject) o).getJSONArray("specials") == null ? new ArrayList<>()
						: ((JSONObject) o).getJSONArray("specials")) {
					if (in.getString("technicalID").equals(((JSONObject) sp).getString("technicalID"))) {
						JSONObject h = (JSONObject) ((JSONObject) o).clone();
						h.put("ranking", ((JSONObject) sp).getIntValue("ranking"));
						h.put("sepRank", ((JSONObject) sp).getIntValue("ranking"));
						found.add(h);
					}
				}
			}
			return top50(found);
		});
		// data "doctors": [{id, name, technicalID, hospitalID, technicalPost, age, isExpert ("1" expert), expertRank,
		// registerLevel ("1" hard, "2" easy), seeDate ("1a3p": weekday 1-7, a morning, p afternoon), photograph}];
		// those the query's keys allow ("" or none: any), paged, with their technical and hospital
		s.methods.put("getDoctors", in -> {
			s.user(in);
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("doctors")) {
				JSONObject d = (JSONObject) o;
				JSONObject h = s.find("hospitals", "id", d.getString("hospitalID"));
				String date = in.getString("seeDate");
				if (!empty(in.getString("areaID")) && !under(s, "areas", h.getString("areaID"), in.getString("areaID"))
						|| !empty(in.getString("technicalID"))
						&& !under(s, "departments", d.getString("technicalID"), in.getString("technicalID"))
						|| !is(in.getString("jobTitle"), d.get("technicalPost"))
						|| !is(in.getString("hosRank"), h.get("rankValue"))
						|| !is(in.getString("register"), d.get("registerLevel"))
						|| !empty(in.getString("downAge")) && d.getIntValue("age") < in.getIntValue("downAge")
						|| !empty(in.getString("upAge")) && d.getIntValue("age") >= in.getIntValue("upAge")
						|| !empty(in.getString("is_expert")) && "2".equals(in.getString("is_expert"))
						!= "1".equals(d.getString("isExpert"))
						|| !is(in.getString("expert_rank"), d.get("expertRank"))
						|| !is(in.getString("hospitalID"), d.get("hospitalID"))
						|| !empty(date) && !String.valueOf(d.getString("seeDate")).contains(String.valueOf(
						LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d")).getDayOfWeek().getValue()))) {
					continue;
				}
				JSONObject doctor = (JSONObject) d.clone();
				doctor.put("technical", s.find("departments", "id", d.getString("technicalID")));
				doctor.put("hospital", h);
				found.add(doctor);
			}
			return AppServer.page(found, in);
		});
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	/** Whether the value asked for is none or the one held. */
	private static boolean is(String wanted, Object held) {
		return empty(wanted) || wanted.equals(String.valueOf(held));
	}

	/** Whether the item id of the collection is the item ancestor or one of its descendants. */
	private static boolean under(AppServer s, String name, String id, String ancestor) {
		for (String at = id; at != null; ) {
			if (at.equals(ancestor)) {
				return true;
			}
			JSONObject item = s.find(name, "id", at);
			at = item == null ? null : item.getString("pid");
		}
		return false;
	}

	private static List<Object> tree(AppServer s, String name, String pid) {
		List<Object> found = new ArrayList<>();
		for (Object o : s.list(name)) {
			JSONObject item = (JSONObject) o;
			if (pid.equals(item.getString("pid"))) {
				JSONObject copy = (JSONObject) item.clone();
				copy.put("childs", tree(s, name, item.getString("id")));
				found.add(copy);
			}
		}
		return found;
	}

	private static JSONObject dicts(AppServer s, JSONObject in, String name) throws AppServer.Flag {
		s.user(in);
		return AppServer.page(s.list(name), null);
	}

	private static JSONObject top50(List<JSONObject> hospitals) {
		hospitals.sort(Comparator.comparingInt(h -> h.getIntValue("ranking")));
		return AppServer.page(hospitals.subList(0, Math.min(50, hospitals.size())), null);
	}
}
