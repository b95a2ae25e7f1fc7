// Stand-in for the EaseMob IM SDK's VoiceRecorder. No microphone here: it writes an AMR file of silence as long as the recording lasted.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorder {
    private File file;
    private long startTime;
    private boolean recording;

    /** The handler would get the sound level (msg.what) while recording; silence sends none. */
    public VoiceRecorder(Handler handler) {
    }

    public String startRecording(String appKey, String toChatUsername, Context context) throws IOException {
        discardRecording();
        String name = (toChatUsername == null ? "" : toChatUsername) + System.currentTimeMillis() + ".amr";
        file = new File(PathUtil.getInstance().getVoicePath(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        } finally {
            out.close();
        }
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        return file.getAbsolutePath();
    }

    /** Length in whole seconds; 0 (file dropped) when shorter than a second. */
    public int stopRecoding() throws IOException {
        if (!recording) return 0;
        recording = false;
        long millis = SystemClock.elapsedRealtime() - startTime;
        int seconds = (int) (millis / 1000);
        if (seconds < 1) {
            file.delete();
            return 0;
        }
        byte[] frames = new byte[(int) (millis / 20)];
        java.util.Arrays.fill(frames, (byte) 0x7C); // AMR "no data" frames, 20 ms each
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write(frames);
        } finally {
            out.close();
        }
        return seconds;
    }

    public void discardRecording() {
        if (recording && file != null) file.delete();
        recording = false;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
