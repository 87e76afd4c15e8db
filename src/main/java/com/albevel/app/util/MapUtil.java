/*
 * Converts coordinates between the GCJ-02 and Baidu systems and launches a route in one of three
 * map apps. A caller passes the installed package names to getInstallMapType and then calls the
 * matching route method with two Coordinate objects. Each conversion method returns one component
 * of the same polar shift, so converting a point takes both methods of a pair.
 */
package com.albevel.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.albevel.app.bean.Coordinate;

import java.net.URISyntaxException;
import java.util.List;

public class MapUtil {

	/**
	 * Equals π·3000/180, about 52.36, and is the scale inside the sin and cos perturbation terms.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**未安装地图*/
	public static final int OTHER_MAP = 0;
	/**高德地图*/
	public static final int GAODE_MAP = 1;
	/**百度地图*/
	public static final int BAIDU_MAP = 2;
	/**谷歌地图*/
	public static final int GOOGLE_MAP = 3;

	/**
	 * GCJ-02坐标转百度坐标————经度
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static double getDB09Longitude(double longitude, double latitude) {
		// The point's radius and angle around the origin are each nudged by a term of at most
		// 0.00002 or 0.000003, and the fixed offsets are added after projecting back.
		double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
		double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
		return z * Math.cos(theta) + 0.0065;
	}

	/**
	 * GCJ-02坐标转百度坐标————纬度
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static double getDB09Latitude(double longitude, double latitude) {
		double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
		double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
		return z * Math.sin(theta) + 0.006;
	}

	/**
	 * 百度坐标转GCJ-02坐标————经度
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static double getGCJ02Longitude(double longitude, double latitude) {
		// Reverses getDB09Longitude by removing the fixed offsets first and then subtracting the
		// same perturbations, now evaluated on the shifted values, so a round trip is close but
		// not exact.
		double x = longitude - 0.0065;
		double y = latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return z * Math.cos(theta);
	}

	/**
	 * 百度坐标转GCJ-02坐标————纬度
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static double getGCJ02Latitude(double longitude, double latitude) {
		double x = longitude - 0.0065;
		double y = latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return z * Math.sin(theta);
	}

	/**
	 * 获得当前系统安装的地图类型
	 * @param mapList
	 * @return
	 */
	public static int getInstallMapType(List<String> mapList) {
		// Checks packages in a fixed priority: when several are installed, Gaode wins over Baidu
		// and Baidu over Google, and an empty list gives OTHER_MAP.
		int type = OTHER_MAP;
		if (mapList.contains("com.autonavi.minimap"))// 高德地图
			type = GAODE_MAP;
		else if (mapList.contains("com.baidu.BaiduMap"))// 百度地图
			type = BAIDU_MAP;
		else if (mapList.contains("com.google.android.apps.maps"))// 谷歌地图
			type = GOOGLE_MAP;
		return type;
	}

	/**
	 * 高德地图导航
	 * @param context
	 * @param start
	 * @param stop
	 * @param stopName
	 */
	public static void routeForGaode(Context context, Coordinate start, Coordinate stop, String stopName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=softname&" + "slat=" + start.getGaodeLatitude() + "&slon=" + start.getGaoDeLongitude() + "&sname=当前位置&dlat=" + stop.getGaodeLatitude() + "&dlon=" + stop.getGaoDeLongitude() + "&dname=" + stopName + "&dev=0&m=0&t=4&showType=1"));//m:0,1,2,3,5,6(1:少收费,2:不高速,3:躲避拥堵,5:不走高速且避免收费,6:躲避拥堵且不走高速);t:0,1,2,3,4(0:速度快,1:费用少,2:路程短,3:不走高速,4:躲避拥堵)
		// setPackage limits resolution to that one app, so startActivity throws
		// ActivityNotFoundException when it is not installed.
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}

	/**
	 * 百度地图导航
	 * @param context
	 * @param start
	 * @param stop
	 * @param stopName
	 */
	public static void routeForBaidu(Context context, Coordinate start, Coordinate stop, String stopName) {
		try {
			// Parses an intent: URI into an intent for the Baidu app; each latlng pair puts
			// latitude before longitude, and the route mode is walking.
			Intent intent = Intent.getIntent("intent://map/direction?" + "origin=latlng:" + start.getBaiDuLatitude() + "," + start.getBaiDuLongitude() + "|name:当前位置&" + // 起点
					"destination=latlng:" + stop.getBaiDuLatitude() + "," + stop.getBaiDuLongitude() + "|name:" + stopName + // 终点
					"&mode=walking&" + // 导航路线方式，有driving,transit,walking,navigation四种
					"src=yourCompanyName|yourAppName#Intent;" + "scheme=bdapp;package=com.baidu.BaiduMap;end");
			context.startActivity(intent); // 启动调用
		} catch (URISyntaxException e) {
			// A malformed URI is only logged, so no activity starts and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * 谷歌地图导航
	 * @param context
	 * @param start
	 * @param stop
	 * @param stopName
	 */
	public static void routeForGoogle(Context context, Coordinate start, Coordinate stop, String stopName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d" + "&saddr=" + start.getGaodeLatitude() + "," + start.getGaoDeLongitude() + "&daddr=" + stop.getGaodeLatitude() + "," + stop.getGaoDeLongitude() + "&hl=zh"));
		intent.addFlags(0);
		// Targets one named activity, while the coordinates come from the same Gaode getters that
		// routeForGaode uses.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		context.startActivity(intent);
	}

}
