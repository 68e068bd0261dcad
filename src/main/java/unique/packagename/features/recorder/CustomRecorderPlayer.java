/*
 * Plays one audio or video file full screen, chosen by the intent action, and fills its extras
 * through the static put helpers. onCreate builds the player, wires the layout's progress, time
 * and button views into it, and only then calls setup. A remote voice note gets an authenticating
 * audio player, while a local one gets a plain player. The lifecycle pauses playback in onPause
 * and releases it in onDestroy. A static flag records whether the screen is in the foreground.
 */
package unique.packagename.features.recorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.features.audio.AudioPlayer;
import unique.packagename.features.audio.AuthenticatedAudioPlayer;
import unique.packagename.features.audio.PlayerStateListener;
import unique.packagename.features.audio.VideoPlayer;

/**
 * Full-screen player for a chat voice note (action customRecorderPlayer.PLAY_AUDIO) or video
 * (customRecorderPlayer.PLAY_VIDEO); files on the server are fetched with the account's login.
 */
public class CustomRecorderPlayer extends BaseActionBarActivity {
	public static final String ACTION_PLAY_AUDIO = "customRecorderPlayer.PLAY_AUDIO";
	public static final String ACTION_PLAY_VIDEO = "customRecorderPlayer.PLAY_VIDEO";
	private static final String EXTRA_URI = "extra_uri";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_THUMBNAIL_URL = "extra_thumbnail_url";
	private static final String EXTRA_MESSAGE_TYPE = "extra_message_type";
	private static final String EXTRA_MESSAGE_ID = "extra_message_id";

	/**
	 * Static, so the flag describes whichever instance last resumed or paused, not a particular
	 * screen.
	 */
	private static boolean visible;
	private AudioPlayer player;

	public static boolean isVisible() {
		return visible;
	}

	/**
	 * Audio and video share one extra key; only the intent action decides how the uri is played.
	 */
	public static void putAudioUri(Intent intent, Uri uri) {
		intent.putExtra(EXTRA_URI, uri);
	}

	public static void putVideoUri(Intent intent, Uri uri) {
		intent.putExtra(EXTRA_URI, uri);
	}

	/**
	 * Sender name and title share one extra, so whichever is put last wins.
	 */
	public static void putSenderName(Intent intent, String name) {
		intent.putExtra(EXTRA_TITLE, name);
	}

	public static void putTitle(Intent intent, String title) {
		intent.putExtra(EXTRA_TITLE, title);
	}

	public static void putThumbnailUrl(Intent intent, String url) {
		intent.putExtra(EXTRA_THUMBNAIL_URL, url);
	}

	public static void putMessageType(Intent intent, int type) {
		intent.putExtra(EXTRA_MESSAGE_TYPE, type);
	}

	public static void putMessageId(Intent intent, long id) {
		intent.putExtra(EXTRA_MESSAGE_ID, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_recorder_player);
		Intent intent = getIntent();
		Uri uri = intent.getParcelableExtra(EXTRA_URI);
		((TextView) findViewById(R.id.player_title)).setText(intent.getStringExtra(EXTRA_TITLE));
		final SurfaceView surface = (SurfaceView) findViewById(R.id.player_video_surface);
		final ImageView thumbnail = (ImageView) findViewById(R.id.player_thumbnail);
		// Remote means an http or https scheme ("http" is a prefix of both); a null uri or scheme
		// counts as local.
		boolean remote = uri != null && uri.getScheme() != null && uri.getScheme().startsWith("http");
		if (ACTION_PLAY_VIDEO.equals(intent.getAction())) {
			// Video always uses VideoPlayer, remote or not, and only the video path loads a
			// thumbnail.
			player = new VideoPlayer(this).setVideoSurface(surface);
			String thumbnailUrl = intent.getStringExtra(EXTRA_THUMBNAIL_URL);
			if (thumbnailUrl != null) {
				ImageLoader.getInstance().displayImage(thumbnailUrl, thumbnail);
			}
		} else {
			// Audio has no picture, so the surface is removed from the layout.
			surface.setVisibility(View.GONE);
			player = remote ? new AuthenticatedAudioPlayer(this) : new AudioPlayer(this);
		}
		// The player writes to these views itself, so they must be assigned before setup runs.
		player.progressBar = (ProgressBar) findViewById(R.id.player_progress);
		player.currentTimeView = (TextView) findViewById(R.id.player_current_time);
		player.remainingTimeView = (TextView) findViewById(R.id.player_remaining_time);
		player.playButton = findViewById(R.id.player_play);
		player.pauseButton = findViewById(R.id.player_pause);
		player.loadingView = findViewById(R.id.player_loading);
		// The thumbnail covers the surface until playback is prepared; then it is hidden.
		player.stateListener = new PlayerStateListener() {
			public void onStateChanged(int state) {
				if (state == AudioPlayer.STATE_PREPARED) {
					thumbnail.setVisibility(View.GONE);
				}
			}
		};
		// Setup runs last because it relies on the source uri and on the views wired above.
		player.setSourceUri(uri).setup();
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	public void onPause() {
		// Playback stops whenever the screen leaves the foreground; onDestroy then releases the
		// player.
		visible = false;
		player.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}

	@Override
	public String getActionBarTitle() {
		// Returns null when neither putTitle nor putSenderName was called.
		return getIntent().getStringExtra(EXTRA_TITLE);
	}
}
