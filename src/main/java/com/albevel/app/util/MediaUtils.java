/*
 * Plays one audio source at a time through a lazily created MediaPlayer, toggling between play and
 * pause on repeat calls and releasing it on close.
 */
package com.albevel.app.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 录音播放工具类（可在子线程调用，回调在主线程）
 */
public class MediaUtils {

	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener playCompleteListener;
	private MediaPlayer.OnErrorListener playErrorListener;

	public void setPlayCompleteListener(MediaPlayer.OnCompletionListener listener) {
		this.playCompleteListener = listener;
	}

	public void setPlayErrorListener(MediaPlayer.OnErrorListener listener) {
		this.playErrorListener = listener;
	}

	/**
	 * 播放或暂停：未开始时从头播放网络地址或本地文件，播放中则暂停，暂停中则继续
	 */
	public void playOrPauseByUrl(String url) {
		MediaPlayer mp = player;
		if (mp == null) {
			mp = new MediaPlayer();
			player = mp;
			mp.setOnCompletionListener(playCompleteListener);
			mp.setOnErrorListener(playErrorListener);
			try {
				mp.setDataSource(url);
				// prepare blocks until the source is ready, so a network URL stalls the calling
				// thread.
				mp.prepare();
				mp.start();
			} catch (IOException e) {
				e.printStackTrace();
				// Clears the field so the next call builds a fresh player.
				closePlay();
				// 打开失败时在主线程通知错误监听器
				final MediaPlayer failed = mp;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (playErrorListener != null) {
							playErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
						}
					}
				});
			}
		} else if (mp.isPlaying()) {
			mp.pause();
		} else {
			mp.start();
		}
	}

	/**
	 * 停止播放并释放
	 */
	public void closePlay() {
		MediaPlayer mp = player;
		// Cleared before release so playOrPauseByUrl never reuses a released player.
		player = null;
		if (mp != null) {
			mp.release();
		}
	}
}
