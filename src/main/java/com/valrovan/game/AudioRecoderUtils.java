/*
 * Singleton that records microphone clips into a rotating set of AMR files under the persistent
 * data path and plays recordings back. RecordVoice dispatches Start, Stop and Cancel; StartRecord
 * configures a MediaRecorder, and StopRecord releases it and reports the duration and relative
 * path to Unity. Playback uses one MediaPlayer created in OnCreate, and a 100 ms timer stops it
 * once the position reaches the duration. OnDestroy releases the recorder, player and timer.
 */
package com.valrovan.game;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecoderUtils {

	private MediaRecorder mMediaRecorder;
	private String recordFile = "";
	private String recordDir = "/record/";
	private String recordFilePrefix = "game_voice_record_";
	private String recordExt = ".amr";
	private static AudioRecoderUtils m_instance = new AudioRecoderUtils();
	private long startTime = 0;
	private long endTime = 0;
	private Boolean isRecording = false;
	private int recordId = 0;
	/**
	 * The cap is 10000 ms; setMaxDuration stops capture at this length.
	 */
	private static final int MAX_LENGTH = 1000 * 10; // 最大录音时长1000*10;
	private static final int PERMISSION_REQUEST_CODE = 114;

	private AudioRecoderUtils() {
	}

	public static AudioRecoderUtils Instance() {
		return m_instance;
	}

	public void RecordVoice(String option, Activity activity) {
		// Any other option string is ignored.
		if (option.equals("Start")) {
			int checkMic = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
			if (checkMic != PackageManager.PERMISSION_GRANTED) {
				// requestPermissions returns without waiting for the user, so StartRecord runs at
				// once; if it fails, its catch resets the recorder.
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_CODE);
			}
			StartRecord();
		} else if (option.equals("Stop")) {
			StopRecord();
		} else if (option.equals("Cancel")) {
			CancelRecord();
		}
	}

	public void StartRecord() {
		// A second Start while already recording is ignored.
		if (!isRecording) {
			try {
				isRecording = true;
				if (mMediaRecorder == null) {
					mMediaRecorder = new MediaRecorder();
				}
				String dirPath = PathManager.Instance().persistentDataPath + recordDir;
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs(); // 不能用mkdir
				}
				recordId++;
				// recordId cycles from 1 to 5, so the sixth recording overwrites
				// game_voice_record_1.amr.
				if (recordId>5) recordId = 1;
				recordFile = recordFilePrefix + recordId + recordExt;
				String fullPath = dirPath + recordFile;
				// MediaRecorder requires source, format, encoder and output file to be set in this
				// order before prepare.
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mMediaRecorder.setOutputFile(fullPath);
				mMediaRecorder.setMaxDuration(MAX_LENGTH);
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				// 开始计算录音时间
				startTime = System.currentTimeMillis();
			} catch (Exception e) {
				// The recorder is released and cleared so the next start builds a fresh one.
				isRecording = false;
				if (mMediaRecorder != null) {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				e.printStackTrace();
			}
		}
	}

	public void StopRecord() {
		if (isRecording && mMediaRecorder != null) {
			endTime = System.currentTimeMillis();

			try {
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				mMediaRecorder.release();
			} catch (Exception e) {
				// stop throws when no valid audio was recorded; the file is then reported with 0 ms.
				mMediaRecorder.release();
				endTime = startTime;
				e.printStackTrace();
			}
			mMediaRecorder = null;
			isRecording = false;
			long deltime = endTime - startTime;
			// Any duration at or above the cap is reported as 10100 ms, for example 10003 becomes
			// 10100.
			if (deltime >= MAX_LENGTH) {
				deltime = MAX_LENGTH + 100;
			}
			// Sends, for example, "3250,/record/game_voice_record_2.amr"; the path is relative to
			// persistentDataPath.
			AndroidTools.sendUnityMessage("OnRecordVoiceEnd", deltime + "," + recordDir + recordFile);

		} else {
			// When nothing is recording, reports 0 ms with the last file name, or "0,/record/"
			// before any recording.
			AndroidTools.sendUnityMessage("OnRecordVoiceEnd", "0" + "," + recordDir + recordFile);
		}
	}

	public void CancelRecord() {
		// Cancelling sends no message to Unity and leaves any written file in place.
		if (isRecording)
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.stop();
					mMediaRecorder.reset();
					mMediaRecorder.release();
				} catch (Exception e) {
					mMediaRecorder.release();
					e.printStackTrace();
				}
				mMediaRecorder = null;
				isRecording = false;

			}
	}

	MediaPlayer mp = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Boolean isPlayingRecord = false;

	public synchronized void PlayRecord(String path) {
		String fullPath = PathManager.Instance().persistentDataPath + path;
		try {
			if (mp.isPlaying()) {
				mp.stop();
			}
			// reset returns the player to idle so a new data source can be set.
			mp.reset();
			mp.setDataSource(fullPath);
			mp.prepare();
			mp.start();

			// The task and timer are created once and reused by later plays; the task acts only
			// while isPlayingRecord is true.
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {

						// Locks the outer instance, the same monitor as the synchronized methods,
						// so the timer thread does not interleave with them.
						synchronized (AudioRecoderUtils.this) {
							if (isPlayingRecord) {
								if (mp.getCurrentPosition() >= mp.getDuration()) {
									StopPlayRecord();
								}
							}
						}
					}
				};
			}
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(mTimerTask, 0, 100);

			}
			isPlayingRecord = true;

		} catch (Exception ex) {
		}

	}

	public synchronized void StopPlayRecord() {
		try {
			if (mp.isPlaying()) {
				mp.stop();

			}
			isPlayingRecord = false;
		} catch (Exception ex) {
		}
	}

	public void OnCreate() {
		if (mp == null) {
			mp = new MediaPlayer();
		}
	}

	public synchronized void OnDestroy() {
		if (mMediaRecorder != null) {

			try {
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				mMediaRecorder.release();
			} catch (Exception e) {
				mMediaRecorder.release();
				e.printStackTrace();
			}

		}
		if (mp.isPlaying()) {
			mp.stop();
			mp.reset();
		}
		mp.release();
		if (mTimer != null) {
			mTimer.cancel();
			mTimerTask.cancel();
		}
		mMediaRecorder = null;
		mp = null;
		mTimer = null;
		mTimerTask = null;
		isRecording = false;
		isPlayingRecord = false;
	}

}
