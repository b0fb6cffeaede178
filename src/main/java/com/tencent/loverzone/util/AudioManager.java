/*
 * Shares one recorder and one player across the app through a lazily created singleton. Starting a
 * recording or any playback first stops the current playback, and recording also stops any
 * recording in progress. A recording runs under a timer that reports amplitude and ends it after
 * one minute. Playback can come from a raw resource, an asset or a file. Only file playback
 * remembers its source, so push events can rebuild the player on another audio stream, and audio
 * focus callbacks can pause, duck or stop it. Listeners are cleared after their stop callback, so
 * each start gets at most one stop or failure report.
 */
package com.tencent.loverzone.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.connectivity.push.PushEvent;
import com.tencent.snslib.connectivity.push.PushListener;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.StreamUtil;

import java.io.File;
import java.io.IOException;

public class AudioManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaRecorder.OnErrorListener, PushListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, android.media.AudioManager.OnAudioFocusChangeListener {
	/**
	 * 1 × 60 × 1000 = 60000 ms, the countdown length after which stopRecording runs.
	 */
	public static final long 	MAXIMUM_RECORDING_TIME = 1 * 60 * 1000;

	public static final String 	FILE_PREFIX = "voice";
	public static final String 	FILE_EXT = "amr";

	public interface RecordingListener {
		void onRecordingStart();

		void onAmplitudeChanged(int amplitude);

		void onRecordingStop(long duration);

		void onRecordingFailed();
	}

	public interface PlayingListener {
		void onPlayingStart();

		void onPlayingStop();
	}

	private static 		AudioManager 	sInstance;

	/**
	 * Guards stopRecording and the recorder error callback, so only the first of them reports for
	 * a given recording.
	 */
	private boolean 	mRecording;
	/**
	 * elapsedRealtime at start; onRecordingStop receives now minus this value, in ms.
	 */
	private long 		mStartTime;

	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;

	private CountDownTimer 	mTimer;
	/**
	 * Set only by the File-based play methods; onPushReceived needs it to recreate the player on a
	 * different stream.
	 */
	private File 			mDataSource;

	/**
	 * False after the two-argument file play. It becomes true after the first switch to the
	 * voice-call stream, and from then on later switches keep the current position instead of
	 * restarting at 0.
	 */
	private boolean 		mPlayModeSwitched;
	private RecordingListener mRecordingListener;
	private PlayingListener mPlayingListener;

	private AudioManager() {
	}

	public static synchronized AudioManager getInstance() {
		if (sInstance == null) {
			sInstance = new AudioManager();
		}

		return sInstance;
	}

	/**
	 * Any exception while setting up or preparing the recorder returns false with no listener
	 * callback. On success, onRecordingStart fires before the recorder and timer start.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public boolean record(File outputFile, final RecordingListener recordingListener) {
		if (outputFile == null) {
			throw new IllegalArgumentException("outputFile cannot be null.");
		}

		stopPlayback();
		stopRecording();

		boolean ret = false;

		try {
			mRecorder = new MediaRecorder();
			mRecordingListener = recordingListener;
			mRecorder.setOutputFile(outputFile.getAbsolutePath());
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOnErrorListener(this);
			mRecorder.prepare();
		} catch (Exception e) {
			TSLog.e("Cannot start recording, %s", e.getMessage(), e);
			return ret;
		}

		// Ticks every 200 ms, so up to about 300 amplitude reports in 60000 ms. When time runs
		// out, onFinish calls stopRecording, which reports the duration.
		mTimer = new CountDownTimer(MAXIMUM_RECORDING_TIME, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (mRecordingListener != null) {
					mRecordingListener.onAmplitudeChanged(mRecorder.getMaxAmplitude());
				}
			}

			@Override
			public void onFinish() {
				stopRecording();
			}
		};

		if (mRecordingListener != null) {
			mRecordingListener.onRecordingStart();
		}

		mStartTime = SystemClock.elapsedRealtime();
		mRecording = true;
		mRecorder.start();
		mTimer.start();

		ret = true;

		return ret;
	}

	/**
	 * Does nothing unless recording. It releases the recorder, reports the elapsed time, clears
	 * the listener and cancels the timer.
	 */
	public void stopRecording() {
		if (mRecording) {
			mRecorder.stop();
			mRecorder.release();

			mRecording = false;

			if (mRecordingListener != null) {
				mRecordingListener.onRecordingStop(SystemClock.elapsedRealtime() - mStartTime);
			}

			mRecordingListener = null;

			mTimer.cancel();
		}
	}

	@Override
	public void onError(MediaRecorder recorder, int what, int extra) {
		if (mRecording) {
			mRecording = false;

			if (mRecordingListener != null) {
				mRecordingListener.onRecordingFailed();
			}

			mRecordingListener = null;

			mTimer.cancel();
		}
	}

	public boolean play(final int audioResourceId) {
		return play(audioResourceId, null);
	}

	/**
	 * Only negative ids are rejected, so id 0 reaches openRawResourceFd.
	 */
	public boolean play(final int audioResourceId, PlayingListener listener) {
		if (audioResourceId < 0) {
			throw new IllegalArgumentException("audio resource id cannot be null.");
		}

		AssetFileDescriptor audio = Configuration.getResources().openRawResourceFd(audioResourceId);

		return play(audio, listener);
	}


	public boolean play(final String audioAssetPath) {
		return play(audioAssetPath, null);
	}

	/**
	 * A missing asset raises IllegalArgumentException, while a zero-length asset returns false
	 * before any current playback is stopped.
	 */
	public boolean play(final String audioAssetPath, PlayingListener l) {
		if (Checker.isEmpty(audioAssetPath)) {
			throw new IllegalArgumentException("audioAssetPath cannot be null.");
		}

		AssetFileDescriptor audio;
		long size;

		try {
			audio = Configuration.getInstance().getAppContext().getAssets().openFd(audioAssetPath);
			size = audio.getLength();
		} catch (IOException e) {
			throw new IllegalArgumentException("audioAsset is not found.");
		}

		if (size <= 0) {
			return false;
		} else {
			return play(audio, l);
		}
	}

	/**
	 * Prepares synchronously and closes the descriptor on both success and failure. onPlayingStart
	 * fires before start.
	 */
	private boolean play(AssetFileDescriptor audio, PlayingListener l) {
		stopPlayback();

		mPlayer = new MediaPlayer();
		mPlayingListener = l;
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);

		try {
			mPlayer.setDataSource(audio.getFileDescriptor(), audio.getStartOffset(), audio.getLength());
			mPlayer.prepare();
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;

			TSLog.e("Cannot start playback, %s", e.getMessage());
			return false;
		} finally {
			// The player keeps its own copy of the descriptor.
			StreamUtil.closeStream(audio);
		}

		if (mPlayingListener != null) {
			mPlayingListener.onPlayingStart();
		}

		mPlayer.start();

		return true;
	}

	/**
	 * Resets the switch flag; the three-argument public variant does not reset it.
	 */
	public boolean play(File dataSource, PlayingListener playingListener) {
		mPlayModeSwitched = false;
		return play(dataSource, android.media.AudioManager.STREAM_MUSIC, playingListener);
	}

	public boolean play(File dataSource, int streamType, PlayingListener playingListener) {
		return play(dataSource, streamType, 0, playingListener);
	}

	/**
	 * The seek offset, in ms, is passed through, and onPlayingStart fires only if the player
	 * actually started.
	 */
	private boolean play(File dataSource, int streamType, int seek, PlayingListener playingListener) {
		if (dataSource == null) {
			throw new IllegalArgumentException("audioFile cannot be null.");
		}

		stopPlayback();

		boolean ret = false;
		mDataSource = dataSource;
		mPlayingListener = playingListener;

		if (internalStartPlayback(streamType, seek)) {
			ret = true;
			if (mPlayingListener != null) {
				mPlayingListener.onPlayingStart();
			}
		}

		return ret;
	}

	/**
	 * Acts only while the player is playing. A paused player, for example after a transient focus
	 * loss, is left in place and no stop callback fires.
	 */
	public void stopPlayback() {
		if ((mPlayer != null) && mPlayer.isPlaying()) {
			internalStopPlayback();

			if (mPlayingListener != null) {
				mPlayingListener.onPlayingStop();
			}

			mPlayingListener = null;
		}
	}

	private void internalStopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Returns false when there is no file source. A positive seek is applied after prepare and
	 * before start.
	 */
	private boolean internalStartPlayback(int streamType, int seek) {
		boolean ret = false;

		if (mDataSource != null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setAudioStreamType(streamType);

			try {
				mPlayer.setDataSource(mDataSource.getAbsolutePath());
				mPlayer.prepare();
			} catch (Exception e) {
				mPlayer.release();
				mPlayer = null;

				TSLog.e("Cannot start playback, %s", e.getMessage());
				return false;
			}

			if (seek > 0) {
				mPlayer.seekTo(seek);
			}

			mPlayer.start();
			ret = true;
		}

		return ret;
	}

	public boolean isPlaying() {
		return (mPlayer != null) && mPlayer.isPlaying();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		TSLog.e("audio playback failed with error %d/%d", what, extra);
		return false;
	}

	/**
	 * Releases the player and drops the reference, so isPlaying reports false afterward.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mPlayingListener != null) {
			mPlayingListener.onPlayingStop();
		}

		mPlayingListener = null;

		mp.release();
		mPlayer = null;
	}

	public static final float LOWER_VOLUME = 0.25F;
	public static final float NORMAL_VOLUME = 0.75F;

	/**
	 * The pause, duck and gain cases act only while there is a player. Gain restores 0.75, not full
	 * volume.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		android.media.AudioManager audioManager = (android.media.AudioManager) Configuration.getSystemService(Context.AUDIO_SERVICE);
		if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && mPlayer != null) {
			mPlayer.pause();
		} else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS) {
			// On permanent loss, focus is abandoned first, then playback stops and onPlayingStop
			// is reported.
			audioManager.abandonAudioFocus(this);
			stopPlayback();
		} else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && mPlayer != null) {
			mPlayer.setVolume(LOWER_VOLUME, LOWER_VOLUME);
		} else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN && mPlayer != null) {
			mPlayer.setVolume(NORMAL_VOLUME, NORMAL_VOLUME);
			mPlayer.start();
		}
	}

	/**
	 * 暂停其他应用的背景音乐，如果成功则返回true，失败返回false
	 */
	public boolean tryPauseBackgroundMusic() {
		android.media.AudioManager audioManager = (android.media.AudioManager)Configuration.getSystemService(Context.AUDIO_SERVICE);
		// Requests transient focus on the music stream, with this instance as the listener for
		// later focus changes.
		int result = audioManager.requestAudioFocus(this, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		return android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
	}

	/**
	 * 恢复播放其他应用的背景音乐，恢复成功返回true，失败返回false
	 */
	public boolean tryResumeBackgroundMusic() {
		android.media.AudioManager audioManager = (android.media.AudioManager)Configuration.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.abandonAudioFocus(this);
		return android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
	}

	@Override
	public boolean test(PushEvent event) {
		// Only events whose provider id is "PROXIMITY_PROVIDER" are handled here.
		return event.getPushProvider().getProviderId().equals("PROXIMITY_PROVIDER");
	}

	@Override
	public boolean shouldPostToMainThread() {
		// Callbacks run on the main thread, where the player is also created and stopped.
		return true;
	}

	@Override
	public boolean onPushReceived(PushEvent event) {
		// The event data is a Boolean. True moves playing file audio to the voice-call stream, and
		// false moves it back to music at the current position.
		boolean close = (Boolean)event.getData();

		if (close) {
			if ((mPlayer != null) && mPlayer.isPlaying() && (mDataSource != null)) {
				int seek = 0;

				if (mPlayModeSwitched) {
					// 已切换过播放模式，需要seek以保持原来的播放位置
					seek = mPlayer.getCurrentPosition();
				}

				internalStopPlayback();

				if (internalStartPlayback(android.media.AudioManager.STREAM_VOICE_CALL, seek)) {
					// 记录模式切换标志
					mPlayModeSwitched = true;
				}
			}
		} else {
			if ((mPlayer != null) && mPlayer.isPlaying() && (mDataSource != null)) {
				// Position in ms, taken before the player is released, so playback resumes where
				// it was.
				int seek = mPlayer.getCurrentPosition();
				internalStopPlayback();
				internalStartPlayback(android.media.AudioManager.STREAM_MUSIC, seek);
			}


		}

		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
	}
}
