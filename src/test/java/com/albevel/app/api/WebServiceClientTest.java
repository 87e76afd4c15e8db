/*
 * Calls WebServiceClient.callWebService against the AppServer that Robo.server loads from a JSON
 * fixture, and checks the Message each handler receives. The call helper sends one request, keeps
 * a copy of the delivered message, and waits with Robo.until until it arrives. tearDown settles
 * the server before stopping it, so late replies finish inside their own test. The server's calls
 * list records each request with its method name first, and the fault test counts those entries.
 */
package com.albevel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppException;
import com.albevel.app.Robo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** The SOAP calls through the real client against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = Robo.server("/start-test.json");
	}

	@After
	public void tearDown() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** Calls the method and returns the message the handler receives. */
	private Message call(String method, String in0) {
		WebServiceParams params = new WebServiceParams();
		params.setMethod(method);
		params.setParam(in0);
		// A one-element array lets the anonymous handler hand a value back, since a captured local
		// must stay effectively final.
		final Message[] got = new Message[1];
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, so the result stays readable after
				// handleMessage returns even if the original is reused.
				got[0] = Message.obtain(msg);
			}
		});
		Robo.until(() -> got[0] != null);
		return got[0];
	}

	private static String login(String loginName, String password) {
		JSONObject in = new JSONObject();
		in.put("loginName", loginName);
		in.put("password", password);
		// The fixed nickname and the empty token fill the remaining fields the login request
		// carries.
		in.put("nickname", "imei");
		in.put("loginToken", "");
		return in.toJSONString();
	}

	@Test
	public void appLoginFlagsAndDataReachTheHandler() {
		Message ok = call("appLogin", login("zhangsan", "123456"));
		// A what of 0 means success, and obj carries the user as a JSON string.
		assertEquals(0, ok.what);
		JSONObject user = JSON.parseObject((String) ok.obj);
		assertEquals("张三", user.getString("trueName"));
		// The returned token must match the one the server stores for that user, and the password
		// must not come back.
		assertEquals(server.find("users", "loginName", "zhangsan").getString("loginToken"), user.getString("loginToken"));
		assertNull(user.getString("password"));

		Message unknown = call("appLogin", login("nobody", "123456"));
		// An unknown login name gives what 2 with no obj, and a wrong password gives what 3.
		assertEquals(2, unknown.what);
		assertNull(unknown.obj);
		assertEquals(3, call("appLogin", login("zhangsan", "wrong")).what);
	}

	@Test
	public void soapFaultEndsInErrorAfterRetries() {
		Message error = call("noSuchMethod", null);
		// After a SOAP fault the handler gets what 65535, with the AppException as obj.
		assertEquals(65535, error.what);
		assertTrue(error.obj instanceof AppException);
		int tries = 0;
		// Each entry's first element is the method name, so three matching entries means the
		// client sent the failing call three times.
		for (String[] c : server.calls) {
			tries += "noSuchMethod".equals(c[0]) ? 1 : 0;
		}
		assertEquals(3, tries);
	}
}
