/*
 * A Robolectric test of the phone-region lookup screen, run against a server loaded from
 * account.json. A number that is too short is rejected on the field itself, and server.calls stays
 * empty. A full number fills the result view once the reply has arrived.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.Robo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** Looking up a phone number's region with the outside SOAP 1.2 service. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTestActivityTest {

	private AppServer server;

	@Before
	public void start() throws Exception {
		server = Robo.server("/account.json");
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	@Test
	public void phoneRegionLookup() {
		WebServiceTestActivity screen = Robolectric.buildActivity(WebServiceTestActivity.class).setup().get();
		EditText phone = screen.findViewById(R.id.phone_sec);
		TextView result = screen.findViewById(R.id.result_text);
		phone.setText("138001");
		screen.findViewById(R.id.query_btn).performClick();
		assertEquals("您输入的手机号码（段）有误！", phone.getError().toString());
		// The condition holds at once; here it only gives work queued by the click its turn before
		// server.calls is checked.
		Robo.until(() -> true);
		assertTrue(server.calls.isEmpty());
		phone.setText("13800138000");
		screen.findViewById(R.id.query_btn).performClick();
		// The result arrives asynchronously, so the test waits until the view has text.
		Robo.until(() -> result.getText().length() > 0);
		assertEquals("13800138000：北京 北京 北京移动全球通卡", result.getText().toString());
	}
}
