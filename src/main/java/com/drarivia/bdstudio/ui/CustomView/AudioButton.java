package com.drarivia.bdstudio.ui.CustomView;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;

/**
 * Press and hold to record. Recording starts on touch down into an AMR file in the cache folder
 * and stops on release, which reports the file path and the length in seconds. A recording that
 * fails to start or holds no audio reports nothing, so start and finish always come in pairs.
 */
public class AudioButton extends ImageView {

    public interface onStartListener {
        void startRecord();
    }

    public interface onFinishListener {
        void finishRecord(String path, float time);
    }

    private onStartListener startListener;
    private onFinishListener finishListener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioButton(Context context) {
        super(context);
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStartListener(onStartListener listener) {
        startListener = listener;
    }

    public void setOnFinishListener(onFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (startRecording() && startListener != null) startListener.startRecord();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                finishRecording(true);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        finishRecording(false);
        super.onDetachedFromWindow();
    }

    private boolean startRecording() {
        finishRecording(false);
        file = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone permission, or the microphone is busy.
            recorder.release();
            recorder = null;
            file.delete();
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void finishRecording(boolean report) {
        if (recorder == null) return;
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded, e.g. a very short tap.
            ok = false;
        }
        recorder.release();
        recorder = null;
        if (ok && report && finishListener != null) {
            finishListener.finishRecord(file.getAbsolutePath(), seconds);
        } else if (!ok) {
            file.delete();
        }
    }
}
