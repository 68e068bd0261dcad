/*
 * Wraps a MediaPlayer that plays a URI while driving optional play, pause, speaker, loading,
 * progress and time views. The caller fills the public view fields and the source through chained
 * setters, then calls setup(), which wires the click listeners and loads the source. When there is
 * a speaker button or useSpeaker is set, setup() also switches to the voice call stream and
 * in-call mode. Playback is prepared asynchronously on first play, and a state value (idle,
 * preparing, prepared) swaps the loading view for the progress views and is reported to
 * stateListener. While audio plays, a Timer refreshes the views on the UI thread every
 * updateIntervalMs, and release() restores the saved audio mode and speaker state.
 */
package unique.packagename.features.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import com.jalvatra.log.Log2;

public class AudioPlayer {
    /**
     * Set to null by stopTimer and created again by updateTimerView2 once audio is playing; a
     * cancelled Timer cannot schedule new tasks, so the old one is not reused.
     */
    Timer timer = new Timer();
    public ProgressBar progressBar;
    public TextView currentTimeView;
    public TextView remainingTimeView;

    protected TextView totalDurationView;
    public View playButton;
    public View pauseButton;
    public View loadingView;
    public View speakerButton;

    public boolean useSpeaker;
    public PlayerStateListener stateListener;
    /**
     * Null after release(); of the methods here, only updateTimerView2 checks for that.
     */
    protected MediaPlayer mediaPlayer;
    protected Uri sourceUri;
    protected Activity activity;
    protected AudioManager audioManager;
    /**
     * Becomes true in the prepared callback and false again in stop(), so the next play2 prepares
     * again.
     */
    protected boolean prepared = false;

    /**
     * Holds one of the STATE_ constants and starts as STATE_IDLE (0).
     */
    private int state = 0;
    private boolean looping;
    private int updateIntervalMs = 1000;

    /**
     * Both values are captured in setup() before the audio mode changes, and release() puts them
     * back.
     */
    private boolean previousSpeakerState;
    private int previousAudioMode;

    /**
     * Starts on the music stream; setup() may later switch to the voice call stream.
     */
    public AudioPlayer(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Needs to be set before setup(), because setup() loads the data source.
     */
    public final AudioPlayer setSourceUri(Uri uri) {
        this.sourceUri = uri;
        return this;
    }

    public final AudioPlayer setTotalDurationView(TextView view) {
        totalDurationView = view;
        return this;
    }

    /**
     * Sets up the view listeners, the data source and the audio routing.
     * */
    public final AudioPlayer setup() {
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Playback is started first, then the speaker button selection is brought in
                    // line with the current speakerphone state.
                    play2();
                    setupLoudspeaker();
                }
            });
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    pause();
                }
            });
        }

        if (speakerButton != null) {
            speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Toggles against the live system speakerphone state rather than useSpeaker.
                    setLoudspeaker(!audioManager.isSpeakerphoneOn());
                }
            });
        }

        loadSource();
        setupLoudspeaker();
        mediaPlayer.setLooping(looping);
        // previousSpeakerState is read before setLoudspeaker(true) below, so release() restores
        // the value from before setup, not the forced one.
        if (speakerButton != null || useSpeaker) {
            /* play through the voice call stream in call mode, remembering the previous audio state */
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            previousAudioMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_CALL);

            previousSpeakerState = audioManager.isSpeakerphoneOn();
        }
        if (useSpeaker) {
            setLoudspeaker(true);
        }

        return this;
    }

    /**
     * Loads the source for the media player to play. Might get overriden by other classes
     */
    protected void loadSource() {
        try {
            // On IOException the warning is logged and setup goes on without a source.
            mediaPlayer.setDataSource(activity, sourceUri);
        } catch (IOException e) {
            Log2.warning("Audio Play Exception ", e);
        }
        setupLoudspeaker();
    }

    /**
     * Stops and resets playback.
     */
    public final void stop() {
        // Pausing only while playing also stops the timer and shows the play button again.
        if (mediaPlayer.isPlaying())
            pause();
        setState(STATE_IDLE);
        // reset() clears the data source, so loadSource() must run again before the player can be
        // prepared; clearing prepared makes the next play2 prepare first.
        mediaPlayer.reset();
        loadSource();
        prepared = false;
    }

    /**
     * Stops playback, releases resources and invalidates play object.
     */
    public final void release() {
        stop();

        // Uses the same condition as setup(), so only audio settings that setup() changed are
        // restored.
        if (speakerButton != null || useSpeaker) {
            audioManager.setSpeakerphoneOn(previousSpeakerState);
            audioManager.setMode(previousAudioMode);
        }

        mediaPlayer.release();
        mediaPlayer = null;
        activity = null;
    }

    /**
     * Asynchronous preparation of the media player.
     */
    public final void prepare2() {
        // Prepares without playing; the prepared callback refreshes the time views, and because
        // nothing is playing yet, no timer task is scheduled.
        setState(STATE_PREPARING);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                AudioPlayer.this.onPrepared();
                prepared = true;
                updateTimerView2();
                setState(STATE_PREPARED);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means MediaPlayer goes on to call its completion listener, if
                // one is set.
                setState(STATE_IDLE);
                return false;
            }
        });

        try {
            // Any exception is only logged, and the state stays STATE_PREPARING.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log2.warning("AudioPlayer: prepare()", e);
        }
    }

    /**
     * Override this
     */
    protected void onPrepared() {}

    /**
     * Plays audio resource.
     */
    public final void play2() {
        // When not yet prepared, playback starts from the prepared callback; otherwise it starts
        // at once.
        if (!prepared) {
            setState(STATE_PREPARING);

            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log2.warning("AudioPlayer: play()", e);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer player) {
                    AudioPlayer.this.onPrepared();
                    prepared = true;
                    setState(STATE_PREPARED);
                    startPlayback();
                }
            });
        } else {
            setState(STATE_PREPARED);

            startPlayback();
        }
    }

    private void setLoudspeaker(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        setupLoudspeaker();
    }

    /**
     * Mirrors the system speakerphone state in the speaker button's selected state; with no button
     * it does nothing.
     */
    final void setupLoudspeaker() {
        if (speakerButton != null) {
            new StringBuilder("AudioPlayer setupLoudspeaker isSpeakerphoneOn: ").append(audioManager.isSpeakerphoneOn());
            Log2.debug();
            speakerButton.setSelected(audioManager.isSpeakerphoneOn());
        }
    }

    protected final void startPlayback() {
        mediaPlayer.start();

        // On completion the timer stops, the play button returns and the progress bar is filled to
        // 100.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer player) {
                stopTimer(); // stop timer
                if (progressBar != null)
                    progressBar.setProgress(100);

                Log2.debug();
            }
        });

        // This first refresh starts the timer chain, because the player now reports that it is
        // playing.
        updateTimerView2();

        updateButtonVisibility(true);
    }

    /**
     * Updates the visibility of play/pause buttons.
     */
    private void updateButtonVisibility(final boolean hide) {
        // Posted to the UI thread because callers include MediaPlayer callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (playButton != null)
                    playButton.setVisibility(hide ? View.GONE : View.VISIBLE);
                if (pauseButton != null)
                    pauseButton.setVisibility(hide ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Pause audio playback.
     */
    public final void pause() {
        stopTimer();
        mediaPlayer.pause();
    }

    /**
     * Stop the progress bar timer
     */
    final void stopTimer() {
        // cancel() drops queued tasks and purge() removes them from the queue; a fresh Timer is
        // made on the next refresh.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        updateButtonVisibility(false);
    }

    /**
     * Formats milliseconds in parameter to "Mm SSs" format.
     */
    private static String formatTime(int ms) {
        // Example: 75000 ms gives seconds 75 and minutes 1, then seconds 15, so "1m 15s"; 5000 ms
        // gives "05s" with no minutes part.
        StringBuilder builder = new StringBuilder(5);
        int seconds = ms / 1000;
        int minutes = seconds / 60;
        seconds %= 60;
        if (minutes > 0) {
            builder.append(minutes);
            builder.append("m ");
        }
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds).append("s");

        return builder.toString();
    }

    /**
     * Updates the progress and time views of the playback.
     */
    final void updateTimerView2() {

        if(mediaPlayer != null) {

            boolean isOngoing = mediaPlayer.isPlaying();
            int currentTime = mediaPlayer.getCurrentPosition();
            float progress = 0;
            int duration = mediaPlayer.getDuration();
            // The zero check avoids dividing by zero; at 30000 of 120000 ms, progress is 25.
            if (duration != 0)
                progress = (float) currentTime / duration * 100;

            if (progressBar != null)
                progressBar.setProgress((int)progress);

            new StringBuilder("AudioPlayer updateTimerView() isOngoing: ").append(isOngoing).append(" duration: ")
                    .append(duration).append(" progress: ").append(progress).append(" currentPosition: ")
                    .append(currentTime);
            Log2.debug();

            if(currentTimeView != null)
                currentTimeView.setText(formatTime(currentTime));

            if(remainingTimeView != null)
                remainingTimeView.setText("-" + formatTime(duration - currentTime));

            if(totalDurationView != null)
                totalDurationView.setText(formatTime(mediaPlayer.getDuration()));

            // Each refresh schedules a single next refresh, so the chain continues only while the
            // player reports playing and stops once activity is cleared by release().
            if (isOngoing) {
                if(timer == null)
                    timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        if(activity != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    updateTimerView2();
                                }
                            });
                        }
                    }
                }, updateIntervalMs);
            }
        }
    }

    public final static int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2;

    /**
     * Views and the listener are updated only on a real change, so setting the same state twice
     * notifies once.
     */
    final void setState(int newState) {
        if (state != newState) {
            updateViewsForState(newState);
            if (stateListener != null) {
                stateListener.onStateChanged(newState);
            }
        }
        state = newState;
    }

    /**
     * Update the all views according to providen state
     * */
    public void updateViewsForState(int state) {
        // STATE_IDLE has no case, so going idle leaves the views as they were.
        switch (state) {
            case STATE_PREPARING:
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (currentTimeView != null)
                    currentTimeView.setVisibility(View.GONE);
                if (remainingTimeView != null)
                    remainingTimeView.setVisibility(View.GONE);
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                if (speakerButton != null)
                    speakerButton.setVisibility(View.GONE);
                break;
            case STATE_PREPARED:
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                if (currentTimeView != null)
                    currentTimeView.setVisibility(View.VISIBLE);
                if (remainingTimeView != null)
                    remainingTimeView.setVisibility(View.VISIBLE);
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (speakerButton != null)
                    speakerButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public final boolean isPrepared() {
        return prepared;
    }
}
