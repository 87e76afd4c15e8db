// Stand-in for the MP3Recorder library: no microphone. start creates the (empty) file, stop ends
// the recording, getVolume reports the static volume (0..2000, default 1000) while recording.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	public static int volume = 1000;

	private final File file;
	private boolean recording;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		new FileOutputStream(file).close();
		recording = true;
	}

	public void stop() {
		recording = false;
	}

	public int getVolume() {
		return recording ? volume : 0;
	}
}
