/*
 * Provides a settings row for recording, uploading, playing and deleting a voicemail greeting.
 * getView binds the cached views and wires the controls. Pressing the mic starts an AudioRecord
 * capture thread that writes raw PCM, with a once-per-second timer; lifting the finger converts
 * the capture to WAV and, unless the finger moved 400 px or more to the right, uploads it through
 * GreetingManager. The manager's listener reloads the greeting after an upload and resets the row
 * after a delete. The shared state field drives which views show, and the code casts the Context
 * to Activity, so the preference must live in an Activity.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.features.audio.AudioPlayer;
import unique.packagename.features.audio.AuthenticatedAudioPlayer;
import unique.packagename.features.audio.PlayerStateListener;
import unique.packagename.features.voicemail.greeting.GreetingListener;
import unique.packagename.features.voicemail.greeting.GreetingManager;
import unique.packagename.features.voicemail.greeting.GreetingStatus;
import unique.packagename.features.voicemail.greeting.DeleteGreetingThread;
import unique.packagename.features.voicemail.greeting.UploadGreetingThread;
import unique.packagename.util.StorageUtils;

public class PreferenceGreetingVoicemail extends Preference{ 

	protected Handler handler;
	AudioPlayer greetingPlayer;
	GreetingManager greetingRecorder;
	private ProgressDialog progressDialog;
	/**
	 * 0 means no greeting and the row prompts to record; 1 means recording is in progress; 2 means
	 * a greeting is available to play or delete.
	 */
	private int state = 0;

	public PreferenceGreetingVoicemail(final Context context) {
		super(context);
		this.setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	public PreferenceGreetingVoicemail(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	@TargetApi(21)
	public PreferenceGreetingVoicemail(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	public PreferenceGreetingVoicemail(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}

	@Override
	public View getView(final View convertView, final ViewGroup parent) {
		final View v = super.getView(convertView, parent);
		// A recycled row already carries its holder, so the view lookups below run only for a
		// newly inflated row.
		GreetingViewHolder holder = (GreetingViewHolder) v.getTag();
		if (holder == null) {
			holder = new GreetingViewHolder(this);
			holder.micButton = (LinearLayout) v.findViewById(R.id.greeting_voicemail_mic);
			holder.centerText = (TextView) v.findViewById(R.id.greeting_voicemail_text_center);
			holder.leftText = (TextView) v.findViewById(R.id.greeting_voicemail_text_left);
			holder.playButton = (LinearLayout) v.findViewById(R.id.greeting_voicemail_play);
			holder.deleteButton = (LinearLayout) v.findViewById(R.id.greeting_voicemail_delete);
			holder.timeText = (TextView) v.findViewById(R.id.greeting_voicemail_time);
			v.setTag(holder);
			// The Handler and GreetingManager are replaced only when a new holder is built;
			// recycled rows keep the existing ones.
			handler = new Handler();
			greetingRecorder = new GreetingManager();
		}
		// Calls applyStateViews directly because setState skips work when the state is unchanged,
		// yet a fresh view still needs its visibility set.
		this.applyStateViews(holder, this.state);

		final GreetingViewHolder fHolder = holder;

		holder.micButton.setOnTouchListener(new View.OnTouchListener() {
			private float downX = 0, downY = 0;
			@Override
			public boolean onTouch(final View v, final MotionEvent touch) {
				boolean consumed = false;
				switch (touch.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = touch.getX();
					downY = touch.getY();
					consumed = true;
					// Without mounted external storage the row drops back to state 0 and shows a
					// toast instead of recording.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						PreferenceGreetingVoicemail.this.setState(fHolder, 0);
						Toast.makeText(PreferenceGreetingVoicemail.this.getContext(), PreferenceGreetingVoicemail.this.getContext().getResources().getString(R.string.insert_sd_card), Toast.LENGTH_LONG).show();
					} else {
						PreferenceGreetingVoicemail.this.setState(fHolder, 1);
						PreferenceGreetingVoicemail.this.recorder = new AudioRecorder(PreferenceGreetingVoicemail.getGreetingFile());
						final AudioRecorder rec = PreferenceGreetingVoicemail.this.recorder;
						rec.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioRecorder.RECORDER_SAMPLERATE,
								AudioRecorder.RECORDER_CHANNELS, AudioRecorder.RECORDER_AUDIO_ENCODING, rec.bufferSize);
						int i = rec.audioRecord.getState();
						// 1 is AudioRecord.STATE_INITIALIZED; recording is only started on a
						// recorder that initialized.
						if (i == 1) {
							rec.audioRecord.startRecording();
						}
						rec.recording = true;
						rec.recordingThread = new Thread(new Runnable() {
							@Override
							public void run() {
								final byte data[] = new byte[rec.bufferSize];
									String filename = AudioRecorder.getTempFilePath();
									FileOutputStream os = null;
									try {
										os = new FileOutputStream(filename);
									} catch (FileNotFoundException e) {
										Log2.warning("AudioRecordWav: ", e);
									}
									if (null != os) {
										// Polls rec.recording, which stopRecording clears to end
										// the capture.
										while (rec.recording) {
											int read = rec.audioRecord.read(data, 0, rec.bufferSize);
											// Reads reporting ERROR_INVALID_OPERATION are skipped
											// rather than written.
											if (AudioRecord.ERROR_INVALID_OPERATION != read) {
												try {
													os.write(data);
												} catch (IOException e) {
													Log2.warning("AudioRecordWav: ", e);
												}
											}
										}
										try {
											os.close();
										} catch (IOException e) {
											Log2.warning("AudioRecordWav: ", e);
										}
									}
							}
						}, "AudioRecorder Thread");
						rec.recordingThread.start();
						// Set after the thread starts, so the first timer update shows 0:00 and
						// then schedules itself every second.
						rec.startTime = System.currentTimeMillis();
						PreferenceGreetingVoicemail.this.updateRecordingTime(fHolder);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					consumed = true;
					// A cancelled gesture still stops and converts the recording but uploads
					// nothing.
					stopRecording(fHolder);
					break;
				case MotionEvent.ACTION_UP:
					float upX = touch.getX();
					@SuppressWarnings("unused")
					float upY = touch.getY();
					float deltaX = upX - downX;

					consumed = true;
					stopRecording(fHolder);
					Log2.debug();
					// Only a rightward move of 400 px or more skips the upload. For example, down
					// at x=50 and up at x=500 gives 450, so nothing is sent; any leftward move
					// gives a negative delta and uploads.
					if (deltaX < 400) {
						// The dialog stays up until the GreetingManager listener hides it.
						showProgress(fHolder.playButton.getContext());
						GreetingManager g = PreferenceGreetingVoicemail.this.greetingRecorder;
						File greetingFile = PreferenceGreetingVoicemail.getGreetingFile();
						new UploadGreetingThread(g, greetingFile).start();
					}
					break;
				}
				return consumed;
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PreferenceGreetingVoicemail.this.showProgress(fHolder.playButton.getContext());
				GreetingManager g = PreferenceGreetingVoicemail.this.greetingRecorder;
				new DeleteGreetingThread(g).start();
			}
		});

		holder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Playback starts only when a player exists and is not already playing.
				if (PreferenceGreetingVoicemail.this.greetingPlayer != null && !PreferenceGreetingVoicemail.this.greetingPlayer.isPlaying()) {
					if (PreferenceGreetingVoicemail.this.greetingPlayer != null) {
						PreferenceGreetingVoicemail.this.greetingPlayer.play2();
					}
				}
			}
		});

		// Replaced on every bind. Status callbacks are marshalled onto the UI thread through the
		// Activity because they touch views.
		this.greetingRecorder.listener = new GreetingListener() {

			@Override
			public void onStatus(final int status) {
				((Activity) PreferenceGreetingVoicemail.this.getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// After an upload the greeting is reloaded from the server, and
						// playGreeting moves the row to state 2 once it is prepared. Statuses
						// other than these two only hide the dialog.
						if (status == GreetingStatus.UPLOAD_SUCCESS) {
							PreferenceGreetingVoicemail.this.playGreeting(fHolder);

						} else
							if (status == GreetingStatus.DELETE_SUCCESS) {
								PreferenceGreetingVoicemail.this.setState(fHolder, 0);
							}
						PreferenceGreetingVoicemail.this.hideProgress();
					}
				});
			}
		};

		// Every bind reloads the greeting, which decides whether the row shows state 2.
		this.playGreeting(holder);

		return v;
	}

	/**
	 * Does nothing when the requested state equals the current one, so repeated calls are cheap.
	 */
	final void setState(final GreetingViewHolder holder, final int state) {
		if (this.state != state) {
			this.applyStateViews(holder, state);
			this.state = state;
		}
	}

	/**
	 * Values other than 0, 1 or 2 leave every view as it is. State 2 hides the mic, so a new
	 * recording is only possible after a delete returns the row to state 0.
	 */
	private static void applyStateViews(final GreetingViewHolder holder, final int state) {
		switch (state) {
		case 0:
			holder.micButton.setVisibility(View.VISIBLE);
			holder.micButton.setSelected(false);
			holder.centerText.setVisibility(View.GONE);
			holder.leftText.setVisibility(View.VISIBLE);
			holder.leftText.setText(R.string.voicemail_record_welcome_greeting);
			holder.playButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			break;
		case 1:
			holder.micButton.setVisibility(View.VISIBLE);
			holder.micButton.setSelected(true);
			holder.centerText.setVisibility(View.VISIBLE);
			holder.leftText.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.micButton.setVisibility(View.GONE);
			holder.centerText.setVisibility(View.GONE);
			holder.leftText.setVisibility(View.VISIBLE);
			holder.leftText.setText(R.string.voicemail_play_greeting_message);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Releases any previous player and builds a new AuthenticatedAudioPlayer pointed at the
	 * resolved /voicemail/greeting URL. Player state 2 maps to row state 2 and player state 0 maps
	 * to row state 0; any other state only hides the dialog.
	 */
	private void playGreeting(final GreetingViewHolder holder) {
		final Uri uri = Uri.parse(VippieApplication.getStartupHelper().resolveUrl("/voicemail/greeting"));
		if (this.greetingPlayer != null) {

			if (this.greetingPlayer != null) {
				this.greetingPlayer.stop();
			}
			this.greetingPlayer.release();
		}
		this.greetingPlayer = new AuthenticatedAudioPlayer((Activity) this.getContext());
		if (this.greetingPlayer.isPrepared()) {
			this.setState(holder, 2);
		} else {
			this.showProgress(holder.playButton.getContext());
			final AudioPlayer player = this.greetingPlayer.setSourceUri(uri);
			player.useSpeaker = true;
			player.stateListener = new PlayerStateListener() {

				@Override
				public void onStateChanged(final int state) {
					((Activity) PreferenceGreetingVoicemail.this.getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (2 == state) {
								PreferenceGreetingVoicemail.this.setState(holder, 2);
							} else
								if (state == 0) {
									PreferenceGreetingVoicemail.this.setState(holder, 0);
								}
							PreferenceGreetingVoicemail.this.hideProgress();
						}
					});
				}
			};
			// Starts preparation; the listener above reports the outcome on the UI thread.
			player.setup().prepare2();
		}
	}

	/**
	 * A no-op until the first recording exists. It may run twice for one recording, once from the
	 * 30-second limit and again on finger-up; the second call finds the temp file already deleted,
	 * so the WAV from the first call stays as it was.
	 */
	final void stopRecording(final GreetingViewHolder holder) {
		if (this.recorder != null) {
			this.recorder.stopRecording();
			this.setState(holder, 0);
		}
	}

	static File getGreetingFile() {
		// One fixed file is shared by every recording and every upload, so each new recording
		// overwrites the last.
		return new File(StorageUtils.getStoragePath("temp/"), "greeting_voicemail_temporary.wav");
	}

	private void showProgress(final Context context) {
		// Avoids stacking dialogs. Because hideProgress keeps the hidden instance, the next call
		// sees it is not showing and creates a new one.
		if (this.progressDialog == null || !this.progressDialog.isShowing()) {
			this.progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait));
		}
	}

	final void hideProgress() {
		if (this.progressDialog != null)
			this.progressDialog.hide();
	}

	final void updateRecordingTime(final GreetingViewHolder holder) {
		// Whole seconds since startTime; msduration is the seconds part. For example, 75 s shows
		// as "1:15".
		final int duration = this.recorder.getDuration();
		final int msduration = duration % 60;
		String msDurationString = "";
		if (msduration < 10) {
			msDurationString = "0" + msduration;
		}
		else {
			msDurationString = String.valueOf(msduration);
		}
		final String text = String.format("%s:%s", duration / 60, msDurationString);
		holder.timeText.setText(text);
		// The count starts at 0 and rises every second, so this caps a recording at about 30 s: 29
		// s shows "0:29" and reschedules, while 30 s shows "0:30" and stops.
		if (msduration >= 30) {
			this.stopRecording(holder);
		} else {
			// Reschedules this method through UpdateTimerTask one second later, forming a loop on
			// the Handler created in getView.
			this.handler.postDelayed(new UpdateTimerTask(this, holder), 1000);
		}
	}

	@Override
	protected void onPrepareForRemoval() {
		this.greetingPlayer.release();
		this.greetingPlayer = null;
		this.hideProgress();
		super.onPrepareForRemoval();
	}
	/**
	 * Replaced on each mic press; stays null until the first one, which keeps stopRecording a
	 * no-op before that.
	 */
	AudioRecorder recorder = null;
}
