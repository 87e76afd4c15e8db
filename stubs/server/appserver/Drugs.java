/*
 * Part of the app's server stand-in (see AppServer): stores, drugs, favourites and discount codes.
 */
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

class Drugs {

	static void register(final AppServer s) {
		// data "stores": {id, name, phone, address, x, y, isDelivery, drugs: [{id, mPrice, inventNum}]};
		// by distance from user {x, y}, paged
		s.methods.put("getNearbyStore", in -> AppServer.page(stores(s, in.getJSONObject("user"), null), in));
		// data "drugs": {id, name, manufacturer, quantity, cPrice, ywtPrice, attend, usage, taboo, barcode,
		// activityId}; those whose name holds the text or whose barcode it is (a scanned code), paged
		s.methods.put("getDrugsInfoByName", in -> {
			String name = Objects.toString(in.getJSONObject("drugInfo").getString("name"), "");
			List<Object> found = new ArrayList<>();
			for (Object o : s.list("drugs")) {
				if (((JSONObject) o).getString("name").contains(name) || name.equals(((JSONObject) o).getString("barcode"))) {
					found.add(o);
				}
			}
			return AppServer.page(found, in);
		});
		// the stores that stock drugs of that name / of that barcode, by distance, each with those drugs
		s.methods.put("getDrugsByName", in -> AppServer.page(stores(s, in.getJSONObject("user"),
				d -> d.getString("name").contains(in.getJSONObject("drugInfo").getString("name"))), in));
		s.methods.put("getDrugsBarCode", in -> AppServer.page(stores(s, in.getJSONObject("user"),
				d -> in.getJSONObject("drugInfo").getString("barcode").equals(d.getString("barcode"))), in));
		// data "discountCodes": a new code of the user for the store (orgID) and the drugs sent
		s.methods.put("getDiscountCode", in -> {
			JSONObject code = new JSONObject();
			code.put("id", s.nextId("discountCodes"));
			code.put("loginName", s.user(in).getString("loginName"));
			code.put("orgID", in.getString("orgID"));
			code.put("drugInfos", in.getJSONArray("drugInfos"));
			code.put("promoCode", String.format("%s%06d", in.getString("orgID"), code.getIntValue("id")));
			code.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.list("discountCodes").add(code);
			JSONObject data = new JSONObject();
			data.put("disCode", code.getString("promoCode"));
			return data;
		});
		// data "collects": {loginName, collectType ("1" drug, "2" store), orgID, drugId}; once each
		s.methods.put("collectDrugOrStore", in -> {
			String loginName = s.user(in).getString("loginName");
			List<String> drugIds = new ArrayList<>();
			for (Object d : in.getJSONArray("drugInfos")) {
				drugIds.add(((JSONObject) d).getString("id"));
			}
			if (drugIds.isEmpty()) {
				drugIds.add(null);
			}
			for (String drugId : drugIds) {
				JSONObject collect = new JSONObject(new LinkedHashMap<>());
				collect.put("loginName", loginName);
				collect.put("collectType", in.getString("collectType"));
				collect.put("orgID", in.getString("orgID"));
				if (drugId != null) {
					collect.put("drugId", drugId);
				}
				if (!s.list("collects").contains(collect)) {
					s.list("collects").add(collect);
				}
			}
			return null;
		});
		// the user's favourites of a collectType by store (each with its drugs), paged by currentPage/pageSize
		s.methods.put("getMyCollect", in -> {
			String loginName = s.user(in).getString("loginName");
			Map<String, JSONObject> shops = new LinkedHashMap<>();
			for (Object o : s.list("collects")) {
				JSONObject c = (JSONObject) o;
				if (loginName.equals(c.getString("loginName")) && in.getString("collectType").equals(c.getString("collectType"))) {
					JSONObject store = s.find("stores", "id", c.getString("orgID"));
					JSONObject shop = shops.computeIfAbsent(c.getString("orgID"), id -> shop(store, in));
					for (Object d : c.getString("drugId") == null ? new JSONArray() : store.getJSONArray("drugs")) {
						if (c.getString("drugId").equals(((JSONObject) d).getString("id"))) {
							shop.getJSONArray("drugs").add(drug(s, (JSONObject) d));
						}
					}
				}
			}
			JSONObject page = new JSONObject();
			page.put("pageInfo", new JSONObject(new LinkedHashMap<>()));
			page.getJSONObject("pageInfo").put("currentPage", in.get("currentPage"));
			page.getJSONObject("pageInfo").put("pageSize", in.get("pageSize"));
			return AppServer.page(new ArrayList<>(shops.values()), page);
		});
		// the codes issued to the user, by store
		s.methods.put("getMyNewDiscountCodes", in -> {
			String loginName = s.user(in).getString("loginName");
			Map<String, JSONObject> shops = new LinkedHashMap<>();
			for (Object o : s.list("discountCodes")) {
				JSONObject code = (JSONObject) o;
				if (loginName.equals(code.getString("loginName"))) {
					shops.computeIfAbsent(code.getString("orgID"), id -> shop(s.find("stores", "id", id), in))
							.getJSONArray("codes").add(code);
				}
			}
			return AppServer.page(new ArrayList<>(shops.values()), null);
		});
		// data "events": the one of that id
		s.methods.put("getActivityByID", in -> {
			s.user(in);
			JSONObject event = s.find("events", "id", in.getString("activityID"));
			if (event == null) {
				throw new AppServer.Flag(-1);
			}
			return event;
		});
	}

	/** The stores by distance from user {x, y}; with a drug test, those stocking such drugs, each with them. */
	private static List<JSONObject> stores(AppServer s, JSONObject user, Predicate<JSONObject> stocks) {
		List<JSONObject> found = new ArrayList<>();
		for (Object o : s.list("stores")) {
			JSONObject shop = shop((JSONObject) o, user);
			for (Object d : stocks == null ? new JSONArray() : ((JSONObject) o).getJSONArray("drugs")) {
				JSONObject drug = drug(s, (JSONObject) d);
				if (stocks.test(drug)) {
					shop.getJSONArray("drugs").add(drug);
				}
			}
			if (stocks == null || !shop.getJSONArray("drugs").isEmpty()) {
				found.add(shop);
			}
		}
		found.sort(Comparator.comparing(shop -> shop.getDouble("distance"), Comparator.nullsLast(Comparator.naturalOrder())));
		return found;
	}

	/** A store as sent: no drugs or codes yet, its distance in km from at {x, y} when that is known. */
	private static JSONObject shop(JSONObject store, JSONObject at) {
		JSONObject shop = (JSONObject) store.clone();
		shop.put("drugs", new JSONArray());
		shop.put("codes", new JSONArray());
		String x = at.getString("x"), y = at.getString("y");
		if (x != null && !x.isEmpty()) {
			double lat1 = Math.toRadians(Double.parseDouble(y)), lat2 = Math.toRadians(store.getDoubleValue("y"));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
					* Math.pow(Math.sin(Math.toRadians(store.getDoubleValue("x") - Double.parseDouble(x)) / 2), 2);
			shop.put("distance", Math.round(12742 * Math.asin(Math.sqrt(h)) * 100) / 100.0);
		}
		return shop;
	}

	/** A store's stock entry {id, mPrice, inventNum} with the drug's own fields. */
	private static JSONObject drug(AppServer s, JSONObject stock) {
		JSONObject drug = (JSONObject) s.find("drugs", "id", stock.getString("id")).clone();
		drug.putAll(stock);
		return drug;
	}
}
