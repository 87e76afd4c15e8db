/*
 * Scans a barcode or QR code from the camera preview and returns its text to the caller under the
 * extra "code". The camera is opened in onResume and released in onPause, while the surface
 * callbacks track whether a preview surface exists. The preview starts from whichever of onResume
 * or surfaceCreated runs second. Frames arrive through one-shot preview callbacks, and each failed
 * decode re-arms the callback for the next frame.
 */
package com.albevel.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.albevel.app.R;
import com.albevel.app.util.UIHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫:打开相机预览,逐帧识别二维码/条形码,识别成功后以"code"返回结果
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private Camera camera;
	private boolean hasSurface;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		surfaceView = (SurfaceView) findViewById(R.id.id_Capture_Preview);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			showToastMessage("无法打开相机,请检查相机权限!");
			finish();
			return;
		}
		// Rotates the on-screen preview by 90 degrees for portrait display; the frames passed to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setOneShotPreviewCallback(this);
		// surfaceCreated may already have run while the camera was closed, in which case the
		// preview has to start here.
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			showToastMessage("相机预览失败!");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 预览帧(NV21)的亮度部分交给zxing识别;未识别出则等待下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Passing the whole frame as the crop (offset 0,0, full width and height) reads only the
		// leading luminance plane of the NV21 buffer, which is the first width*height bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("code", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// A missed decode registers the one-shot callback again, so exactly one more frame is
			// delivered.
			camera.setOneShotPreviewCallback(this);
		} finally {
			// The reader keeps state between decodes, so it is reset after every attempt, whether
			// the decode succeeded or failed.
			reader.reset();
		}
	}
}
