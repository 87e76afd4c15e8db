/*
 * Drives the app's share flow under Robolectric against an AppServer loaded from share.json. Each
 * test opens a share screen or the share popup, clicks a target in its grid, and checks two
 * things: what reaches the WeChat, QQ and Weibo SDK classes through their static lists REQS,
 * SHARES and REQUESTS, and the toast shown for the answer. setUp empties those lists and marks
 * WeChat installed before each test, so assertions on the last entry see only this test's calls.
 * tearDown settles the server before stopping it. The helpers pick, answer, assertWeChat and
 * lastQQ serve the share-screen tests, and popupPick does the same for the popup built by
 * ShareUtil.
 */
package com.albevel.app.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.StartActivity;
import com.albevel.app.activity.complaint.ComplaintNewActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.givemedical.GiveMedicalEventDetailActivity;
import com.albevel.app.activity.other.share.SinaWeiboActivity;
import com.albevel.app.activity.other.share.TencentActivity;
import com.albevel.app.activity.other.share.WeXinActivity;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.ShareData;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.popupwindow.ShareUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import appserver.AppServer;

/** Sharing: the share screen for each type, the four SDK targets, and the share popup with Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Created in setUp and stopped in tearDown. Tests also put image bytes into its files map,
	 * keyed by the url the app asks for.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = Robo.server("/share.json");
		// The SDK classes keep their records in static lists that outlive a test, so they are
		// emptied here. assertWeChat and lastQQ read the last entry and would otherwise see a call
		// from an earlier test.
		WXAPIFactory.REQS.clear();
		// WeChat counts as installed unless a test clears this flag, as missingAppsAreReported
		// does.
		WXAPIFactory.wxAppInstalled = true;
		Tencent.SHARES.clear();
		WeiboShareSDK.REQUESTS.clear();
	}

	@After
	public void tearDown() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/**
	 * Registers a package named com.tencent.mobileqq with the shadow package manager. The QQ tests
	 * call this first; missingAppsAreReported skips it and gets the not-installed toast instead.
	 */
	private static void installQQ() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
	}

	/** The first start, which saves the share images; their folder. */
	private static String firstStart() {
		// Robo.next takes the intent the start screen goes on to. The returned folder is where the
		// QQ tests expect img_share_complaint.png and img_share_give_medical.png, since QQ is
		// given dir plus file name.
		Robo.next(Robolectric.buildActivity(StartActivity.class).setup().get());
		return AbFileUtil.getFileDownloadDir(RuntimeEnvironment.getApplication());
	}

	/** Opens the share screen, checks its four targets and picks one: the target screen it starts. */
	private static Activity pick(Intent share, int target) {
		Activity screen = Robo.open(share);
		GridView grid = screen.findViewById(R.id.id_ShareGV);
		// Labels in grid order: position 0 is QQ friends, 1 QZone, 2 WeChat and 3 Moments. These
		// are the target numbers the tests pass in.
		assertEquals(Arrays.asList("QQ好友", "QQ空间", "微信", "朋友圈"), Robo.texts(grid));
		// The child view and its position are passed as a tap on that cell reports them.
		grid.performItemClick(grid.getChildAt(target), target, 0);
		// The share screen closes once a target is chosen. Its started intent then opens the
		// target screen, so one share intent can be picked again and again, each time on a new
		// share screen.
		assertTrue(screen.isFinishing());
		return Robo.open(Robo.next(screen));
	}

	/** The QQ app answers the share with this result code. */
	private static void answer(Activity qq, int resultCode) {
		// Takes the intent this screen started for result and delivers resultCode back with an
		// empty data intent. The tests use RESULT_OK, RESULT_CANCELED and 5, and each gives a
		// different toast.
		shadowOf(qq).receiveResult(shadowOf(qq).getNextStartedActivityForResult().intent, resultCode, new Intent());
	}

	private static void assertWeChat(int scene, String title, String summary, String url) {
		// Checks only the newest request, so each call must directly follow the share it verifies.
		// Scene 0 comes from target 2 (WeChat) and scene 1 from target 3 (Moments).
		SendMessageToWX.Req req = WXAPIFactory.REQS.get(WXAPIFactory.REQS.size() - 1);
		assertEquals(scene, req.scene);
		assertEquals(title, req.message.title);
		assertEquals(summary, req.message.description);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Only the presence of a thumbnail is checked, not its bytes.
		assertNotNull(req.message.thumbData);
	}

	private static Bundle lastQQ() {
		return Tencent.SHARES.get(Tencent.SHARES.size() - 1);
	}

	@Test
	public void complaintSharesToWeChatAndQQ() {
		String dir = firstStart();
		installQQ();
		ComplaintNewActivity form = Robolectric.buildActivity(ComplaintNewActivity.class).setup().get();
		form.findViewById(R.id.id_Complaint_New_Share).performClick();
		Intent share = shadowOf(form).getNextStartedActivity();

		// Target 2 is WeChat. Its screen sends the request at once and finishes, leaving the
		// request in REQS.
		Activity weChat = pick(share, 2);
		assertTrue(weChat instanceof WeXinActivity);
		assertTrue(weChat.isFinishing());
		assertWeChat(0, "医院处方公开活动", "我参与了【药省钱】的医院处方公开活动,现在邀请你也来参加。",
				"http://share.example/f/mysite/share_one");

		// The same share intent is picked again, now for QQ friends. The bundle names the image as
		// a file path under the folder from firstStart.
		Activity qq = pick(share, 0);
		Bundle sent = lastQQ();
		assertEquals("医院处方公开活动", sent.getString("title"));
		assertEquals("http://share.example/f/mysite/share_one", sent.getString("targetUrl"));
		assertEquals(dir + "/img_share_complaint.png", sent.getString("imageUrl"));
		assertEquals("药省钱", sent.getString("appName"));
		// RESULT_OK from the QQ app gives the success toast and closes the QQ screen.
		answer(qq, Activity.RESULT_OK);
		assertEquals("分享成功!!", ShadowToast.getTextOfLatestToast());
		assertTrue(qq.isFinishing());
	}

	@Test
	public void giveMedicalSharesToMomentsAndQZone() {
		String dir = firstStart();
		installQQ();
		GiveMedicalActivity giveMedical = Robolectric.buildActivity(GiveMedicalActivity.class).setup().get();
		giveMedical.findViewById(R.id.id_Give_Medical_Share).performClick();
		Intent share = shadowOf(giveMedical).getNextStartedActivity();

		// Moments (target 3) sends scene 1 with the give-medical texts and the share_three link.
		pick(share, 3);
		assertWeChat(1, "买药优惠活动", "我知道【药省钱】优惠活动开始了,现在特地来告诉你。",
				"http://share.example/f/mysite/share_three");

		// QZone (target 1) puts the image in a string list under imageUrl, whereas QQ friends gets
		// a single string.
		Activity qZone = pick(share, 1);
		assertEquals(Collections.singletonList(dir + "/img_share_give_medical.png"),
				lastQQ().getStringArrayList("imageUrl"));
		// RESULT_CANCELED gives the cancel toast and still finishes the screen.
		answer(qZone, Activity.RESULT_CANCELED);
		assertEquals("分享取消!!", ShadowToast.getTextOfLatestToast());
		assertTrue(qZone.isFinishing());
	}

	/** The event detail's share button, for an event the server describes in these fields. */
	private Intent eventShare(String fields) {
		// The event is parsed from JSON text whose fixed part gives id, name, drug, unit and an
		// image url on AppServer.FILE_URL. fields adds the offer: activityModality 2 with discount
		// gives the 折 wording, and 1 with freeNumber gives the free-boxes wording.
		GiveMedicalEvent event = new GiveMedicalEvent(JSON.parseObject("{id: '7', name: '降压药赠送', drugName: '络活喜', "
				+ "unit: '盒', url: '" + AppServer.FILE_URL + "event.png', office: {name: '辉瑞'}, " + fields + "}"));
		// The event goes in as the extra "event", read by the detail screen when it is created.
		Activity detail = Robolectric.buildActivity(GiveMedicalEventDetailActivity.class,
				new Intent().putExtra("event", event)).setup().get();
		detail.findViewById(R.id.id_Give_Medical_Event_Detail_Share).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void eventSharesItsOfferAndItsImage() throws Exception {
		// The event image url points at event.png on the server, so the bytes of a PNG from the
		// app's drawables are served under that name.
		server.files.put("event.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ico_qq.png")));
		installQQ();
		// a discount of 0.85 is told as 8折; the event's own image goes to WeChat as its address
		pick(eventShare("activityModality: 2, discount: 0.85"), 2);
		// The link is share_three followed by the event id 7.
		assertWeChat(0, "降压药赠送", "快来,【药省钱】的络活喜打8折啦。", "http://share.example/f/mysite/share_three/7");

		// freeNumber 3 and unit 盒 make the free-gift summary. QQ gets the event's image url itself
		// rather than a local file.
		Activity qq = pick(eventShare("activityModality: 1, freeNumber: 3"), 0);
		assertEquals("快来,【药省钱】的络活喜免费赠送3盒啦。", lastQQ().getString("summary"));
		assertEquals(AppServer.FILE_URL + "event.png", lastQQ().getString("imageUrl"));
		// Code 5 is neither OK nor CANCELED and gives the failure toast, which carries "share
		// failed" and a null detail.
		answer(qq, 5);
		assertEquals("分享失败!!原因:share failed,详情:null", ShadowToast.getTextOfLatestToast());
		assertTrue(qq.isFinishing());
	}

	@Test
	public void missingAppsAreReported() {
		// The share screen is started directly with type 1, with no source screen. QQ is not
		// installed in this test.
		Intent share = new Intent(RuntimeEnvironment.getApplication(), com.albevel.app.activity.other.share.ShareActivity.class)
				.putExtra("type", 1);
		// With wxAppInstalled false, picking Moments shows the not-installed toast, finishes the
		// WeChat screen and sends nothing.
		WXAPIFactory.wxAppInstalled = false;
		Activity weChat = pick(share, 3);
		assertEquals("您还未安装微信客户端!!", ShadowToast.getTextOfLatestToast());
		assertTrue(weChat.isFinishing());
		assertTrue(WXAPIFactory.REQS.isEmpty());

		// QQ friends without the QQ package gives its own toast, finishes the screen, and leaves
		// no bundle in SHARES.
		Activity qq = pick(share, 0);
		assertEquals("您未安装手机QQ!!", ShadowToast.getTextOfLatestToast());
		assertTrue(qq.isFinishing());
		assertTrue(Tencent.SHARES.isEmpty());
	}

	/** A share popup shown on a screen, for the event details: the target picked and the intent it starts. */
	private Intent popupPick(int target) {
		// Any activity can host the popup. The popup is given the give-medical-detail share type.
		Activity screen = Robolectric.buildActivity(ComplaintNewActivity.class).setup().get();
		new ShareUtil(screen, screen.getWindow().getDecorView(), ShareUtil.SHARE_TYPE_GIVE_MEDICAL_DETAIL).show();
		// The main looper is idled before the popup is looked up, so work queued by show() has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = popup.getContentView().findViewById(R.id.id_PopWindow_Share);
		// The popup has five targets, unlike the four on the share screen. Weibo is at 2, WeChat
		// friends at 3 and Moments at 4.
		assertEquals(Arrays.asList("QQ好友", "QQ空间", "新浪微博", "微信好友", "微信朋友圈"), Robo.texts(grid));
		for (int i = 0; i < grid.getChildCount(); i++) { // each label on one line (text measured for real with native graphics)
			assertEquals(1, ((TextView) grid.getChildAt(i).findViewById(R.id.id_GridItem_Share_Name)).getLineCount());
		}
		// A pick dismisses the popup and starts the target screen from the host, and that intent
		// is returned.
		grid.performItemClick(grid.getChildAt(target), target, 0);
		assertFalse(popup.isShowing());
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popupSharesToWeiboAndTheOtherTargets() throws Exception {
		// Bytes for this image url go into the server's files map before the Weibo screen is
		// created.
		server.files.put("http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif",
				Files.readAllBytes(Paths.get("src/main/res/drawable/img_share_complaint.png")));
		// Target 2 starts the Weibo screen. Setting it up sends one request, read at index 0
		// because setUp cleared the list.
		ActivityController<SinaWeiboActivity> weibo = Robolectric.buildActivity(SinaWeiboActivity.class, popupPick(2)).setup();
		WebpageObject page = WeiboShareSDK.REQUESTS.get(0).multiMessage.mediaObject;
		assertEquals(Arrays.asList("XXX活动", "摘要信息", "http://www.share.example", "药省钱"),
				Arrays.asList(page.title, page.description, page.actionUrl, page.defaultText));
		// identify only has to be filled; its value is not checked.
		assertFalse(page.identify.isEmpty());
		// Weibo's answer arrives through a new intent carrying RESP_ERRCODE. Code 0 gives the
		// success toast and finishes the screen.
		weibo.newIntent(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 0));
		assertEquals("分享成功!!", ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.get().isFinishing());

		// Each row holds the popup position, the expected screen class, an extra name and its
		// value. QQ targets carry flag true for friends and false for QZone; WeChat targets carry
		// shareType 0 and 1, which later appear as the scene.
		List<Object[]> others = Arrays.asList(new Object[] {0, TencentActivity.class, "flag", true},
				new Object[] {1, TencentActivity.class, "flag", false}, new Object[] {3, WeXinActivity.class, "shareType", 0},
				new Object[] {4, WeXinActivity.class, "shareType", 1});
		for (Object[] other : others) {
			Intent intent = popupPick((Integer) other[0]);
			assertEquals(((Class<?>) other[1]).getName(), intent.getComponent().getClassName());
			assertEquals(other[3], intent.getExtras().get((String) other[2]));
			assertEquals("XXX活动", ((ShareData) intent.getParcelableExtra("shareData")).getTitle());
			// Only the WeChat targets are opened, since they send right away and need no answer.
			// The QQ targets are checked by their intent alone.
			if (other[1] == WeXinActivity.class) {
				Robo.open(intent);
				assertWeChat((Integer) other[3], "XXX活动", "摘要信息", "http://www.share.example");
			}
		}
	}

	@Test
	public void weiboAnswersCancelFailOrNothing() {
		// One popup intent serves every Weibo screen built below.
		Intent intent = popupPick(2);
		String[] toasts = {"分享取消!!", "分享失败!!", null};
		// Codes 1, 2 and 3 map to cancel, fail and no toast. The screen finishes for 1 and 2 but
		// stays open for 3, which is what code < 3 asserts.
		for (int code = 1; code <= 3; code++) {
			ActivityController<SinaWeiboActivity> weibo = Robolectric.buildActivity(SinaWeiboActivity.class, intent).setup();
			// Cleared so that a toast from an earlier round cannot stand in for the null expected
			// for code 3.
			ShadowToast.reset();
			weibo.newIntent(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, code));
			assertEquals(toasts[code - 1], ShadowToast.getTextOfLatestToast());
			assertEquals(code < 3, weibo.get().isFinishing());
		}
		// recreated (as after the Weibo app), the screen only waits for the answer: no second request
		int sent = WeiboShareSDK.REQUESTS.size();
		// setup() sends one request and recreate() adds none, so the count grows by exactly one.
		Robolectric.buildActivity(SinaWeiboActivity.class, intent).setup().recreate();
		assertEquals(sent + 1, WeiboShareSDK.REQUESTS.size());
	}
}
