/*
 * Tests registration against an AppServer loaded from /account.json. It covers reaching the form
 * from the login screen; the server's answers to a taken name and to a wrong and a right check
 * code; the form checks that stop bad input before any call; the 60-second countdown before a new
 * code can be requested; and the agreement text. start builds a fresh RegisterActivity for each
 * test, and fill types every field through AccountTest.type. AccountTest.toastOf is given the view
 * to press and returns the toast that press raised.
 */
package com.albevel.app.activity;

import static com.albevel.app.activity.AccountTest.toastOf;
import static com.albevel.app.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import appserver.AppServer;

/** Registering from the login screen, the register form's rules, and the service agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private AppServer server;
	/**
	 * registerFromLogin replaces it with the screen the login button opens, so fill types into
	 * that one.
	 */
	private RegisterActivity register;

	@Before
	public void start() throws Exception {
		server = Robo.server("/account.json");
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/**
	 * Only sets the inputs, with the agreement box last; nothing is submitted until toastOf
	 * presses a button.
	 */
	private void fill(String name, String password, String confirm, String phone, String code, boolean agreed) {
		type(register, R.id.etLoginName, name);
		type(register, R.id.etPassword, password);
		type(register, R.id.etConfirmPassword, confirm);
		type(register, R.id.etPhone, phone);
		type(register, R.id.etCode, code);
		((CheckBox) register.findViewById(R.id.cbAgreement)).setChecked(agreed);
	}

	/**
	 * Counts the check-code requests among all recorded calls.
	 */
	private long codeCalls() {
		return server.calls.stream().filter(c -> c[0].equals("getCheckcodeByMobile")).count();
	}

	@Test
	public void registerFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnRegister).performClick();
		// The register screen is built from the Intent the login screen started, and the login
		// screen finishes itself.
		register = Robo.open(Robo.next(login));
		assertTrue(login.isFinishing());
		fill("zhangsan", "secret9", "secret9", "13700137000", "000000", true);
		// With a valid phone number the code request succeeds; the issued code is then read from
		// server.checkCodes by phone number.
		assertEquals("验证码获取成功！", toastOf(register.findViewById(R.id.tvCode)));
		String code = server.checkCodes.get("13700137000");
		type(register, R.id.etCode, code);
		// Even with the right code, a name the server already has is refused.
		assertEquals("用户名已存在！", toastOf(register.findViewById(R.id.llRegister)));
		type(register, R.id.etLoginName, "wangwu01");
		// Changes only the first digit, from 0 to 1 or from anything else to 0, so the code is
		// sure to differ: 482913 becomes 082913.
		type(register, R.id.etCode, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
		assertEquals("手机验证码不正确！", toastOf(register.findViewById(R.id.llRegister)));
		type(register, R.id.etCode, code);
		// The right code with a free name registers the user.
		assertEquals("用户注册成功！", toastOf(register.findViewById(R.id.llRegister)));
		assertTrue(register.isFinishing());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// The new user is saved as logged in with the token the server issued, and the server
		// keeps the password as typed.
		assertEquals("wangwu01", app.getLoginInfo().getLoginName());
		assertEquals(server.find("users", "loginName", "wangwu01").getString("loginToken"), app.getLoginToken());
		assertEquals("secret9", server.find("users", "loginName", "wangwu01").getString("password"));
	}

	@Test
	public void formChecksStopBadInput() {
		// Each row holds five inputs and the expected toast: names shorter than 6 or, at 19
		// characters, longer than 18; passwords or confirmations outside 6 to 16; passwords that
		// differ; a 10-digit phone; and a 5-digit code.
		String[][] bad = {
				{"wangw", "secret9", "secret9", "13700137000", "123456", "用户名长度是6-18位的字符！"},
				{"wangwu0123456789abc", "secret9", "secret9", "13700137000", "123456", "用户名长度是6-18位的字符！"},
				{"wangwu01", "12345", "12345", "13700137000", "123456", "密码长度是6-16位的字符！"},
				{"wangwu01", "secret9", "secre", "13700137000", "123456", "确认密码长度是6-16位的字符！"},
				{"wangwu01", "secret9", "secret8", "13700137000", "123456", "两次输入的密码不匹配，请重新输入！"},
				{"wangwu01", "secret9", "secret9", "1370013700", "123456", "请填写正确的手机号码！"},
				{"wangwu01", "secret9", "secret9", "13700137000", "12345", "请填写正确的验证码！"}};
		for (String[] c : bad) {
			fill(c[0], c[1], c[2], c[3], c[4], true);
			// The failure message lists the inputs, so the failing row can be found.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4], c[5],
					toastOf(register.findViewById(R.id.llRegister)));
		}
		// Even with every field valid, an unchecked agreement stops the submission.
		fill("wangwu01", "secret9", "secret9", "13700137000", "123456", false);
		assertEquals("请选择接受服务条款！", toastOf(register.findViewById(R.id.llRegister)));
		TextView getCode = register.findViewById(R.id.tvCode);
		type(register, R.id.etPhone, "1370013700");
		assertEquals("请填写正确的手机号码！", toastOf(getCode));
		// After the phone number is refused, the get-code button's tag stays 0, unlike the 1 it
		// holds while counting down.
		assertEquals("0", getCode.getTag().toString());
		// None of the refused inputs reached the server.
		assertTrue(server.calls.isEmpty());
		// the bounds are inclusive: an 18-character name and 16-character passwords reach the server
		fill("wangwu0123456789ab", "secret9012345678", "secret9012345678", "13700137000", "123456", true);
		// Once every form check passes, the submission reaches the server, which rejects the code.
		assertEquals("手机验证码不正确！", toastOf(register.findViewById(R.id.llRegister)));
	}

	@Test
	public void countdownReEnablesGetCode() {
		TextView getCode = register.findViewById(R.id.tvCode);
		type(register, R.id.etPhone, "13700137000");
		assertEquals("验证码获取成功！", toastOf(getCode));
		// One second into the countdown, the button reads 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取(59)", getCode.getText().toString());
		// This press comes during the countdown; the final count of 2 requests shows that it sent
		// none.
		getCode.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		// At 59 seconds the button is still counting.
		assertEquals("1", getCode.getTag().toString());
		// Three more seconds take it past 60, and the label goes back to its plain form.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("重新获取", getCode.getText().toString());
		// Pressing the re-enabled button requests a code again, making 2 requests in all.
		assertEquals("验证码获取成功！", toastOf(getCode));
		assertEquals(2, codeCalls());
	}

	@Test
	public void serviceAgreementFromRegister() {
		// Opens the agreement from the link on the register form.
		register.findViewById(R.id.tvView).performClick();
		ServiceAgreementActivity agreement = Robo.open(Robo.next(register));
		TextView title = agreement.findViewById(R.id.tvTitle);
		// The title starts with a generic text and is replaced by the loaded one, so the test
		// waits for the change before reading it.
		Robo.until(() -> !"服务协议".equals(title.getText().toString()));
		assertEquals("医万通用户服务协议", title.getText().toString());
		assertEquals("一、用户应如实填写注册信息。",
				((TextView) agreement.findViewById(R.id.tvContent)).getText().toString());
	}
}
