/*
 * Robolectric tests for the My information screen and each of its edit screens, checked against
 * what a local AppServer stores for the logged-in user. Each test opens the info screen, opens an
 * edit screen through row(), which remembers the starting intent in asked, and after saving calls
 * back() to deliver the edit screen's result to the info screen. Assertions then compare three
 * places: the labels on screen, the user record on the server read by stored(), and the login data
 * kept by AppContext. Other tests swap server methods in server.methods to force errors or missing
 * fields, and count server.calls to prove that bad input never reaches the server.
 */
package com.albevel.app.activity.user;

import static com.albevel.app.Robo.toastOf;
import static com.albevel.app.Robo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.MainActivity;
import com.albevel.app.activity.user.userinfo.CareDrugActivity;
import com.albevel.app.activity.user.userinfo.ChangeAddressActivity;
import com.albevel.app.activity.user.userinfo.ChangeBirthdayActivity;
import com.albevel.app.activity.user.userinfo.ChangeEmailActivity;
import com.albevel.app.activity.user.userinfo.ChangePasswordActivity;
import com.albevel.app.activity.user.userinfo.ChangePhoneActivity;
import com.albevel.app.activity.user.userinfo.ChangeSexActivity;
import com.albevel.app.activity.user.userinfo.ChangeTruenameActivity;
import com.albevel.app.activity.user.userinfo.UserInfoActivity;
import com.albevel.app.bean.User;
import com.amap.api.location.AMapException;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import appserver.AppServer;

/** My information from the User tab, each of its edit screens, and what the server keeps of them. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	private AppServer server;
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	/** The intent of the last edit screen a row opened. */
	private Intent asked;

	@Before
	public void start() throws Exception {
		// Seeds the server from the profile fixture and saves a login for the fixture user, so
		// every screen here starts already logged in.
		server = Robo.server("/profile.json");
		User user = new User();
		user.setLoginName("wangwu");
		user.setLoginToken("token-wangwu");
		app.saveLoginInfo(user);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/**
	 * The server's own record of the user, used to check what an edit really saved.
	 */
	private JSONObject stored() {
		return server.find("users", "loginName", "wangwu");
	}

	/** My information once getMyInfo's answer is shown. */
	private UserInfoActivity info() {
		// Clearing the cached info first makes the wait below end only on a fresh getMyInfo reply,
		// not on data left over from an earlier screen.
		app.setUserInfo(null);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Robo.until(() -> app.getUserInfo() != null);
		return info;
	}

	private <T extends Activity> T row(Activity info, int id) {
		info.findViewById(id).performClick();
		// The started intent is kept in asked, because back() must hand it to receiveResult for
		// the result to reach the matching request.
		return Robo.open(asked = Robo.next(info));
	}

	/** Waits for the edit screen to close and hands its result to my information, as the system does. */
	private void back(Activity info, Activity edit) {
		Robo.until(edit::isFinishing);
		// Delivers the result code and data the edit screen set when it finished, so the info
		// screen updates its labels as it would on a device.
		shadowOf(info).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/**
	 * Reads the text of each given view in order, so one list comparison checks several labels at
	 * once.
	 */
	private static List<String> texts(Activity screen, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(((TextView) screen.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * Types old, new and confirm passwords, in that order, into the three fields of the
	 * change-password screen.
	 */
	private static void passwords(Activity screen, String old, String changed, String confirm) {
		type(screen, R.id.etPassword, old);
		type(screen, R.id.etNewPassword, changed);
		type(screen, R.id.etConfirmPassword, confirm);
	}

	@Test
	public void userTabShowsMyInfo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.main_menu_user)).setChecked(true);
		UserInfoActivity info = row(Robo.tab(main), R.id.id_User_Info_FL);
		Robo.until(() -> app.getUserInfo() != null);
		// Expected order: login name, phone, email, real name, sex, birthday, address, matching
		// the ids listed after it.
		assertEquals(Arrays.asList("wangwu", "13700137000", "ww@example.com", "王五", "男", "1980-05-10",
				"浙江省杭州市西湖区文三路90号"), texts(info, R.id.tvUserName, R.id.tvPhone, R.id.tvemail,
				R.id.tvTrueName, R.id.tvGenter, R.id.tvBirth, R.id.tvAddress));
	}

	@Test
	public void emailNameSexBirthdayShownAndKept() {
		UserInfoActivity info = info();
		ChangeEmailActivity email = row(info, R.id.fmEmail);
		type(email, R.id.etEmail, "wang.wu@example.cn");
		email.findViewById(R.id.llSave).performClick();
		back(info, email);
		ChangeTruenameActivity name = row(info, R.id.fmTrueName);
		type(name, R.id.etTrueName, "王小五");
		name.findViewById(R.id.llSave).performClick();
		back(info, name);
		ChangeSexActivity sex = row(info, R.id.fmGender);
		sex.findViewById(R.id.fmFemale).performClick();
		sex.findViewById(R.id.llOK).performClick();
		back(info, sex);
		ChangeBirthdayActivity birthday = row(info, R.id.fmBirth);
		birthday.findViewById(R.id.flBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker shown = picker.getDatePicker();
		// the picker opens on the stored date
		assertEquals(Arrays.asList(1980, 4, 10), Arrays.asList(shown.getYear(), shown.getMonth(), shown.getDayOfMonth()));
		// Month 11 is December, so this picks 1981-12-31, the date expected on the info screen
		// below.
		picker.updateDate(1981, 11, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted to the main looper before Save is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		birthday.findViewById(R.id.llSave).performClick();
		back(info, birthday);
		List<String> edited = Arrays.asList("wang.wu@example.cn", "王小五", "女", "1981-12-31");
		int[] labels = {R.id.tvemail, R.id.tvTrueName, R.id.tvGenter, R.id.tvBirth};
		assertEquals(edited, texts(info, labels));
		// A second info() reloads from the server, so this proves the edits were saved and not
		// only shown.
		assertEquals(edited, texts(info(), labels));
	}

	@Test
	public void changePhoneWithItsCode() {
		UserInfoActivity info = info();
		ChangePhoneActivity phone = row(info, R.id.fmPhone);
		assertEquals("13700137000", texts(phone, R.id.etPhone).get(0));
		type(phone, R.id.etPhone, "13600136000");
		assertEquals("验证码获取成功,有效期5分钟！", toastOf(phone, R.id.tvCode));
		String code = server.checkCodes.get("13600136000");
		// Adds one to the real code and wraps at a million, so the entered code is always six
		// digits and always wrong; for example "999999" becomes "000000".
		type(phone, R.id.etCode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		assertEquals("手机验证码不正确！", toastOf(phone, R.id.llOK));
		type(phone, R.id.etCode, code);
		phone.findViewById(R.id.llOK).performClick();
		back(info, phone);
		assertEquals("13600136000", texts(info, R.id.tvPhone).get(0));
		assertEquals("13600136000", stored().getString("phone"));
		assertEquals("13600136000", app.getLoginInfo().getPhone());
	}

	@Test
	public void changePasswordThenLogIn() {
		ChangePasswordActivity password = row(info(), R.id.fmPassword);
		passwords(password, "000000", "222222", "222222");
		assertEquals("原密码不正确！", toastOf(password, R.id.llOK));
		// The map put returns the real method, which is kept and put back later; meanwhile the
		// server answers every password change with flag 6.
		AppServer.Method real = server.methods.put("updateMyPwd", in -> {
			throw new AppServer.Flag(6);
		});
		passwords(password, "111111", "222222", "222222");
		// With the server raising flag 6 the screen shows the new/confirm mismatch message, though
		// both entries are equal.
		assertEquals("新密码与确认密码不一致！", toastOf(password, R.id.llOK));
		server.methods.put("updateMyPwd", real);
		assertEquals("修改密码成功！", toastOf(password, R.id.llOK));
		// After a successful change the new password is stored locally and the local token equals
		// the server's token.
		assertEquals(Arrays.asList("222222", stored().getString("loginToken")),
				Arrays.asList(app.getLoginInfo().getPassword(), app.getLoginToken()));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etLoginName, "wangwu");
		type(login, R.id.etPassword, "222222");
		login.findViewById(R.id.btnLogin).performClick();
		Robo.until(login::isFinishing);
		assertEquals(stored().getString("loginToken"), app.getLoginToken());
	}

	@Test
	public void formsStopBadInput() {
		UserInfoActivity info = info();
		// Counted before any form is filled, so the final check proves that none of the rejected
		// inputs below made a server call.
		int calls = server.calls.size();
		ChangeEmailActivity email = row(info, R.id.fmEmail);
		// A single space must count as empty, not as an address to validate.
		type(email, R.id.etEmail, " ");
		assertEquals("请输入您的Email！", toastOf(email, R.id.llSave));
		type(email, R.id.etEmail, "ww@example");
		assertEquals("您输入的Email地址格式不对！", toastOf(email, R.id.llSave));
		ChangePhoneActivity phone = row(info, R.id.fmPhone);
		// Ten digits, one short of a valid number; both the code button and OK refuse it.
		type(phone, R.id.etPhone, "1360013600");
		assertEquals("请填写正确的手机号码！", toastOf(phone, R.id.tvCode));
		assertEquals("请填写正确的手机号码！", toastOf(phone, R.id.llOK));
		type(phone, R.id.etPhone, "13600136000");
		type(phone, R.id.etCode, "12345");
		assertEquals("请填写正确的验证码！", toastOf(phone, R.id.llOK));
		ChangePasswordActivity password = row(info, R.id.fmPassword);
		// "11111 " has six characters but only five without the trailing space, and it is rejected
		// as too short.
		passwords(password, "11111 ", "222222", "222222");
		assertEquals("密码长度必须大于等于6位！", toastOf(password, R.id.llOK));
		passwords(password, "111111", "22222", "22222");
		assertEquals("新密码长度必须大于等于6位！", toastOf(password, R.id.llOK));
		passwords(password, "111111", "222222", "22222");
		assertEquals("确认密码长度必须大于等于6位！", toastOf(password, R.id.llOK));
		passwords(password, "111111", "222222", "333333");
		assertEquals("新密码与确认密码不一致！", toastOf(password, R.id.llOK));
		assertEquals(calls, server.calls.size());
	}

	@Test
	public void changeAddressTypedOrLocated() {
		UserInfoActivity info = info();
		ChangeAddressActivity address = row(info, R.id.fmAddress);
		assertEquals(Arrays.asList("浙江省", "杭州市", "西湖区", "文三路"),
				texts(address, R.id.etProvince, R.id.etCity, R.id.etCounty, R.id.etStreet));
		type(address, R.id.etStreet, " ");
		assertEquals("请输入您所在的街道！", toastOf(address, R.id.llSave));
		type(address, R.id.etStreet, "天目山路");
		address.findViewById(R.id.llSave).performClick();
		back(info, address);
		assertEquals("天目山路", stored().getString("street"));
		// The full address is built from province, city, county and street joined together, for
		// example 浙江省 + 杭州市 + 西湖区 + 天目山路.
		assertEquals("浙江省杭州市西湖区天目山路", stored().getString("address"));
		assertEquals("浙江省杭州市西湖区天目山路", texts(info, R.id.tvAddress).get(0));

		address = row(info, R.id.fmAddress);
		Address fix = new Address(Locale.CHINA);
		fix.setAdminArea("北京市");
		fix.setLocality("北京市");
		fix.setSubLocality("海淀区");
		fix.setThoroughfare("中关村大街");
		fix.setAddressLine(0, "北京市海淀区中关村大街27号");
		// The screen's geocoder will return this one address for any location, so the saved fields
		// come from it.
		shadowOf(LocationManagerProxy.getGeocoder(address)).setFromLocation(Collections.singletonList(fix));
		LocationManager locations = (LocationManager) address.getSystemService(LocationManager.class);
		// The network provider must be enabled for the location button to get the simulated fix
		// below.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		address.findViewById(R.id.id_UserInfo_Address_CurrentBtn).performClick();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		address.findViewById(R.id.llSave).performClick();
		back(info, address);
		assertEquals("北京市海淀区中关村大街27号", texts(info, R.id.tvAddress).get(0));
		JSONObject user = stored();
		assertEquals(Arrays.asList("北京市", "北京市", "海淀区", "中关村大街", "北京市海淀区中关村大街27号"),
				Arrays.asList(user.getString("province"), user.getString("city"), user.getString("county"),
						user.getString("street"), user.getString("address")));

		// a failed fix closes the wait; a fix then edited sends the fields
		address = row(info, R.id.fmAddress);
		address.findViewById(R.id.id_UserInfo_Address_CurrentBtn).performClick();
		AMapLocation failed = new AMapLocation(here);
		failed.setAMapException(new AMapException(33));
		// A fix carrying an error is passed straight to the screen's listener, which must close
		// its waiting dialog.
		address.onLocationChanged(failed);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		address.findViewById(R.id.id_UserInfo_Address_CurrentBtn).performClick();
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		type(address, R.id.etStreet, "知春路");
		address.findViewById(R.id.llSave).performClick();
		back(info, address);
		// After editing the street the full address is rebuilt from the fields, here 北京市 + 北京市 +
		// 海淀区 + 知春路, instead of the geocoder's address line.
		assertEquals("北京市北京市海淀区知春路", stored().getString("address"));
	}

	/**
	 * Visibility of each visible row's tick mark, in row order.
	 */
	private static List<Integer> ticks(RecyclerView list) {
		List<Integer> ticks = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ticks.add(list.getChildAt(i).findViewById(R.id.ivCheck).getVisibility());
		}
		return ticks;
	}

	/**
	 * Waits until the care-drug list has rows, since they arrive with a server reply.
	 */
	private RecyclerView careList(CareDrugActivity care) {
		RecyclerView list = care.findViewById(R.id.lvCareDrug);
		Robo.until(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void careDrugsTickedAndKept() {
		CareDrugActivity care = row(info(), R.id.fmFavorite);
		RecyclerView list = careList(care);
		assertEquals(Arrays.asList("感冒药", "胃药", "降压药"), Robo.texts(list));
		// Only the first type starts ticked; clicking rows 0 and 2 below toggles them, leaving
		// only the third ticked.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), ticks(list));
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		assertEquals("修改成功！", toastOf(care, R.id.btnSave));
		// The server keeps just one care type after the save.
		assertEquals(Collections.singletonList("13"), stored().getJSONArray("careTypes").stream()
				.map(o -> ((JSONObject) o).getString("id")).collect(Collectors.toList()));
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE),
				ticks(careList(row(info(), R.id.fmFavorite))));
	}

	@Test
	public void repliesAfterTheScreenIsGoneAreKept() {
		UserInfoActivity info = info();
		info.findViewById(R.id.fmFavorite).performClick();
		// The edit screen is built by hand from the started intent so it can be destroyed below
		// before its reply arrives.
		ActivityController<CareDrugActivity> care = Robolectric.buildActivity(CareDrugActivity.class, Robo.next(info)).setup();
		careList(care.get()).getChildAt(1).performClick();
		care.get().findViewById(R.id.btnSave).performClick();
		care.pause().stop().destroy();
		info.findViewById(R.id.fmAddress).performClick();
		ActivityController<ChangeAddressActivity> address = Robolectric.buildActivity(ChangeAddressActivity.class, Robo.next(info)).setup();
		type(address.get(), R.id.etStreet, "天目山路");
		address.get().findViewById(R.id.llSave).performClick();
		address.pause().stop().destroy();
		// Lets the pending save replies land after both screens are gone; the app's cached info
		// must still take them.
		Robo.settle(server);
		// Two care types: the one ticked at start plus row 1 ticked above.
		assertEquals(2, app.getUserInfo().getCareTypes().size());
		assertEquals("浙江省杭州市西湖区天目山路", app.getUserInfo().getAddress());
	}

	@Test
	public void infoWithoutItsUserOpensNoEdit() throws Exception {
		AppServer.Method real = server.methods.get("getMyInfo");
		server.methods.put("getMyInfo", in -> {
			// Wraps the real getMyInfo and drops "user" from its answer, so the screen gets info
			// without a user.
			JSONObject data = (JSONObject) real.call(in);
			data.remove("user");
			return data;
		});
		assertEquals("获取用户信息失败,请重新登录！", toastOf(info(), R.id.fmPhone));
	}

	@Test
	public void staleLoginLogsOut() {
		// Changing the server's token makes the saved local token stale, so the next request is
		// refused and the app logs out to the login screen.
		stored().put("loginToken", "newer");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), Robo.next(info).getComponent().getClassName());
		assertEquals(app.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogin());
	}
}
