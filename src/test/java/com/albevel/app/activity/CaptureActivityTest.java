/*
 * Checks that the scan screen decodes camera preview frames and returns the result. The test takes
 * the camera the activity opened and feeds it a plain grey frame, then the same frame with a QR
 * code drawn in. It expects the screen to stay open after the first and to finish with RESULT_OK
 * and the decoded text after the second.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void aQrCodeFrameReturnsItsText() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// 相机由界面在 onResume 中打开，预览帧经它的回调交给界面
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(activity);
		ShadowCamera shadow = shadowOf(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The buffer is sized for NV21: width×height luma bytes followed by half as many chroma
		// bytes, e.g. 640×480 gives 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 200);

		// 没有码的帧：界面留着，等下一帧
		shadow.invokePreviewCallback(frame);
		assertFalse(activity.isFinishing());

		String text = "6901234567892";
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// Centres the 300×300 code in the luma plane, writing black (0) for set modules and white
		// (255) for the rest; the chroma bytes stay untouched.
		int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadow.invokePreviewCallback(frame);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("code"));
	}
}
