package cn.solretec.healthmanager.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Press and hold to record AMR voice to the save path; release to stop. A finished recording is
 * reported with its path and length in milliseconds. A recording that fails to start or to stop
 * (such as one released at once, with no audio) is deleted and not reported.
 */
public class RecordButton extends Button {

	private String savePath;

	private OnFinishedRecordListener finishedListener;

	private MediaRecorder recorder;

	private long startTime;

	private CharSequence idleText;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, long time);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (savePath == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecording();
			break;
		}
		return true;
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			new File(savePath).delete();
			return;
		}
		startTime = System.currentTimeMillis();
		idleText = getText();
		setText("松开 结束");
		setPressed(true);
	}

	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		long time = System.currentTimeMillis() - startTime;
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			recorded = false;
		}
		recorder.release();
		recorder = null;
		setText(idleText);
		setPressed(false);
		if (!recorded) {
			new File(savePath).delete();
		} else if (finishedListener != null) {
			finishedListener.onFinishedRecord(savePath, time);
		}
	}
}
