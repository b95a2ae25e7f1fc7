/*
 * Hold-to-record voice button. Pressing it opens a dialog and starts an AMR recording into
 * savePath. Releasing it saves or discards the file, and a listener receives the file path and the
 * length in whole seconds. A background thread samples the recorder's amplitude every 200 ms and
 * posts a level from 0 to 3 to a Handler, which swaps the dialog's microphone icon. The ready flag
 * blocks a new press until one second after the previous recording ends. setSavePath must be
 * called first, or touches are refused.
 */
package com.altavio.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.sinaapp.bashell.VoAACEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class RecordButton extends Button {

    /**
     * Static so that the static handler class can reach it. It points at the icon of the most
     * recently opened dialog and is shared by every RecordButton.
     */
    private static ImageView volumeImage;
    /**
     * Indexed by the level carried in each volume message, so levels must stay within 0 to 3.
     */
    private static int[] volumeIcons = {R.drawable.mic_2, R.drawable.mic_3, R.drawable.mic_4,
            R.drawable.mic_5};
    public static final int MAX_RECORD_SECONDS = 60;
    /**
     * 保存路径
     */
    private String savePath = null;
    /**
     * Path of the current output file. It is set when recording starts and read when finishing or
     * cancelling, to report or delete the file.
     */
    private String filePath = null;
    private OnFinishedRecordListener finishedListener;
    /**
     * Set when the dialog opens. It is used in the output file name and is the base for the
     * duration check.
     */
    private long startTime;
    /**
     * 录音最小时间
     */
    private static final int MIN_RECORD_DURATION_MS = 2000;
    /**
     * 录音对话框
     */
    private Dialog recordDialog;
    private MediaRecorder mediaRecorder;
    private ObtainDecibelThread decibelThread;

    Handler volumeHandler;
    AudioRecord audioRecord;
    FileOutputStream outputStream;
    int sampleRate = 8000;
    /**
     * recording is true while capture runs. ready is false from a press until one second after
     * that recording is stopped, cancelled or fails.
     */
    boolean recording = false;
    boolean ready = true;

    private final boolean enabled = true;

    /**
     * 为true时按下和抬起不切换背景
     */
    private boolean appoint = false;

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public RecordButton(Context context) {
        super(context);
        initHandler();
    }

    /**
     * 设置保存路径
     */
    public void setSavePath(String path) {
        this.savePath = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    /**
     * Runs on any dismissal, including a back press that bypasses the touch handlers. In that case
     * capture is still live, so it schedules the ready reset and stops recording; the file is kept
     * and the listener is not called. After finishRecording or cancelRecording, recording is
     * already false, and stopRecording finds nothing left to release.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (recording)
                scheduleReady();
            stopRecording();
        }
    };

    /**
     * 录音完毕的回调接口
     */
    public interface OnFinishedRecordListener {
        /**
         * 录音完毕后执行的操作
         */
        public void onRecordFinished(String filePath, int seconds);
    }

    private void initHandler() {
        volumeHandler = new ShowVolumeHandler();
    }

    /**
     * Static nested handler, so it holds no reference to the button and reaches the icon through
     * the static field. It runs messages on the Looper of the thread that built the button.
     */
    static class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            volumeImage.setImageResource(volumeIcons[msg.what]);
        }
    }

    public boolean isAppoint() {
        return appoint;
    }

    public void setAppoint(boolean appoint) {
        this.appoint = appoint;
    }

    /**
     * DOWN starts a recording if the button is ready and storage is mounted. UP finishes, or
     * cancels when the finger is released above the button's top edge. CANCEL discards the
     * recording. Once a save path is set, every event is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // enabled is always true, so without a save path this returns false and the button ignores
        // the gesture.
        if (savePath == null)
            return !enabled;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!appoint)
                    setBackgroundResource(R.drawable.news_bt_input);
                // A press while the previous recording is still settling is ignored, though the
                // background still changes.
                if (!ready) {
                    L.warn("上次录音未处理完成");
                    break;
                }
                // Cleared before the dialog opens, so a second press cannot start a parallel
                // recording.
                ready = false;
                if (isSdCardMounted()) {
                    showRecordDialog();
                } else {
                    Toast.makeText(getContext(), "没有内存卡,请安装内存卡！", Toast.LENGTH_SHORT).show();
                    ready = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!appoint)
                    setBackgroundResource(R.drawable.news_bt_sound_recording);
                // recording is false if starting failed, so UP then only restores the background.
                if (!recording) {
                    L.warn("未开始");
                    break;
                }
                if (!isSdCardMounted())
                    break;
                // y is relative to the button's top, so releasing 30 px above it gives y = -30 and
                // cancels.
                if (event.getY() < 0) {
                    cancelRecording();
                } else {
                    finishRecording();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recording && isSdCardMounted())
                    cancelRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() < 0) {
                }
                break;
        }
        return true;
    }

    /**
     * 显示录音对话框
     */
    private void showRecordDialog() {
        // startTime is taken before startRecording because the output file name is built from it.
        // The dialog is shown only if the recorder actually started.
        startTime = System.currentTimeMillis();
        recordDialog = new Dialog(getContext(), R.style.Transparent);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.record_dialog, null);
        volumeImage = (ImageView) view.findViewById(R.id.iv_record);
        volumeImage.setImageResource(R.drawable.mic_2);
        recordDialog.setContentView(view);
        recordDialog.setOnDismissListener(dismissListener);
        recordDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        startRecording();
        if (recording)
            recordDialog.show();
    }

    /**
     * 录音完毕，关闭对话框并执行回调的onRecordFinished()
     */
    private void finishRecording() {
        // Stops capture before dismissing, so the dismiss listener then sees recording false.
        // Duration is measured from when the dialog opened. Example: 5,800 ms passes the 2,000 ms
        // minimum and reports 5 seconds, while 1,500 ms deletes the file.
        try {
            stopRecording();
            recordDialog.dismiss();
            long endTime = System.currentTimeMillis();
            int duration = (int) (endTime - startTime);
            if (duration < MIN_RECORD_DURATION_MS) {
                Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
                File file = new File(filePath);
                file.delete();
                scheduleReady();
                return;
            }
            if (finishedListener != null)
                finishedListener.onRecordFinished(filePath, duration / 1000);
            scheduleReady();
        } catch (Exception e) {
        }
    }

    /**
     * 取消录音，关闭对话框，删除录音文件
     */
    private void cancelRecording() {
        // Same teardown as finishRecording but without the length check. The file is always
        // deleted and the listener is not called.
        stopRecording();
        recordDialog.dismiss();
        Toast.makeText(getContext(), "取消录音！", Toast.LENGTH_SHORT).show();
        File file = new File(filePath);
        file.delete();
        scheduleReady();
    }

    /**
     * Set before the recorder starts. startMediaRecorder clears it on failure, and
     * showRecordDialog checks it.
     */
    private void startRecording() {
        recording = true;
        startMediaRecorder();
    }

    /**
     * Clears the flag, then releases the recorder and the sampler. Repeat calls find null fields
     * and do nothing more.
     */
    final void stopRecording() {
        recording = false;
        releaseRecorders();
    }

    /**
     * 录制并编码
     */
    private void startEncoding() {
        try {
            filePath = savePath + "/" + startTime + ".aac";// 初始化路径
            outputStream = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        L.info("fos = " + outputStream);
        new Thread(new Runnable() {

            @Override
            public void run() {
                VoAACEncoder encoder = new VoAACEncoder();
                encoder.Init(sampleRate, 16000, (short) 1, (short) 1);// 初始化编码器
                int bufferSize = AudioRecord
                        .getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize < 2048)
                    bufferSize = 2048;
                byte[] buffer = new byte[2048];
                try {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize);
                } catch (Exception e) {
                    recording = false;
                    L.error("new AudioRecord: " + e);
                    encoder.Uninit();
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
                audioRecord.startRecording();
                while (recording) {
                    int ret = audioRecord.read(buffer, 0, 2048);// 读取pcm的原始数据
                    // 简单计算音量
                    long v = 0L;
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    double decibel = 10.0 * Math.log10((double) v / ret); // 分贝等级
                    if (decibel < 32.0)
                        volumeHandler.sendEmptyMessage(0);
                    else if (decibel < 34.2)
                        volumeHandler.sendEmptyMessage(1);
                    else if (decibel < 34.8)
                        volumeHandler.sendEmptyMessage(2);
                    else
                        volumeHandler.sendEmptyMessage(3);
                    byte[] temp = encoder.Enc(buffer);
                    if (ret <= 0)
                        continue;
                    System.out.println("ret:" + temp.length);
                    try {
                        outputStream.write(temp);// 把编码后的文件写入文件输出流中
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                audioRecord.stop();
                audioRecord.release(); // 释放录音资源
                audioRecord = null;
                encoder.Uninit(); // 释放编码资源
                try {
                    outputStream.close(); // 关闭文件流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void startMediaRecorder() {
        // MediaRecorder requires this order: source, then format, then encoder and output file,
        // then prepare and start. On any failure it clears recording, shows a toast, releases and
        // schedules ready, so the caller sees recording false.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 音频输入源
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        /* 设置音频文件的编码 */
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置输出文件的路径
        filePath = savePath + "/" + startTime + ".amr";
        mediaRecorder.setOutputFile(filePath);
        // 准备、开始录音
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            L.info("开始录音");
            // The sampler is started only after start() succeeds, so it always polls a running
            // recorder.
            decibelThread = new ObtainDecibelThread();
            decibelThread.start();
        } catch (Exception EX) {
            recording = false;
            EX.printStackTrace();
            L.info("录音出错:" + EX.toString());
            Toast.makeText(getContext(), "录音异常！", Toast.LENGTH_SHORT).show();
            releaseRecorders();
            scheduleReady();
        }
    }

    /**
     * Checks only that external storage is mounted, not that savePath is writable.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void resetState() {
    }

    /**
     * stopSampling only sets a flag, so the sampler may still be mid-loop; that is why its loop
     * re-reads the recorder and catches IllegalStateException. Fields are nulled so repeat calls
     * skip the teardown.
     */
    private void releaseRecorders() {
        try {
            if (decibelThread != null) {
                decibelThread.stopSampling();
                decibelThread = null;
            }
            if (mediaRecorder != null) {
                try {
                    // stop() throws when no audio was captured yet, for example on a very quick
                    // release. It is caught separately so reset and release still run.
                    mediaRecorder.stop();
                } catch (Exception e) {
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;

            }
        } catch (Exception e) {
        }
    }

    // 1秒后允许开始下一次录音
    private void scheduleReady() {
        // Posted on volumeHandler, so the reset runs on that handler's Looper thread.
        volumeHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ready = true;
            }
        }, 1000);
    }

    /**
     * 定时读取录音振幅并更新音量图标
     */
    private class ObtainDecibelThread extends Thread {

        /**
         * volatile so that the loop sees the write stopSampling makes from the UI thread.
         */
        private volatile boolean running = true;

        public void stopSampling() {
            this.running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200); // 暂停200毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reads the shared field once into a local, so a release that nulls it
                // mid-iteration does not affect this pass. Checking running after the sleep ends a
                // loop that was told to stop while sleeping.
                MediaRecorder recorder = mediaRecorder;
                if (recorder == null || !running) {
                    break;
                }
                int x;
                try {
                    x = recorder.getMaxAmplitude(); // 获取声压值
                } catch (IllegalStateException e) {
                    break;
                }
                // getMaxAmplitude returns the peak since its last call, and 0 means no new sample,
                // so the icon is left unchanged. Example: an amplitude of 1000 gives 10 ×
                // log10(1000) = 30, which is level 1; 32767 gives about 45, which is level 3.
                if (x != 0) {
                    // 把声压级别化为分贝
                    int f = (int) (10 * Math.log(x) / Math.log(10)); // 转换为分贝
                    if (f < 26) {
                        // 0 - 25
                        volumeHandler.sendEmptyMessage(0);
                    } else if (f < 32) {
                        // 26 - 31
                        volumeHandler.sendEmptyMessage(1);
                    } else if (f < 38) {
                        // 32 - 37
                        volumeHandler.sendEmptyMessage(2);
                    } else {
                        // 38 -^
                        volumeHandler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }
}
