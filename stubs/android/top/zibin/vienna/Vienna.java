// Stands in for the Vienna audio recorder: records the microphone through MediaRecorder into the app's voice cache.
package top.zibin.vienna;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import top.zibin.vienna.record.OnRecordListener;

public enum Vienna {
    INSTANCE;

    private MediaRecorder recorder;
    private File file;
    private volatile boolean recording;
    private int maxVol = 7;
    private OnRecordListener listener;

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecord(Context context) {
        File dir = new File(context.getExternalCacheDir(), "audio_manager_disk_cache");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            file.createNewFile();
            recorder.prepare();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        recorder.start();
        recording = true;
    }

    /** A level from 1 to maxVol. */
    public int getVolume() {
        if (!recording) {
            return 1;
        }
        return Math.min(maxVol, 1 + maxVol * recorder.getMaxAmplitude() / 32768);
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no audio to finish; the file is still handed over
        }
        recorder.release();
        recorder = null;
        if (listener != null) {
            listener.onRelease(file);
        }
    }

    public void destroy() {
        if (recorder != null) {
            recording = false;
            recorder.release();
            recorder = null;
        }
        listener = null;
    }
}
