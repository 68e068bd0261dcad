/*
 * Records microphone audio to one file and plays it back, reporting state changes and numeric
 * errors to an optional AudioRecorderListener. States are 0 idle, 1 recording and 2 playing.
 * Errors are 1 for file or playback I/O, 2 for prepare or start failures, and 3 for a microphone
 * busy with a call. Each start first calls stopRecording, which also stops playback, so an earlier
 * recorder or player is torn down before a new one is created. Once created, the file is reused by
 * later recordings until deleteRecording removes it.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class AudioRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

	public int state;
	public AudioRecorderListener listener;
	long startTime;
	public int duration;
	public File file;
	MediaRecorder recorder;
	MediaPlayer player;
	String path;

	public AudioRecorder(String s)
	{
		state = 0;
		listener = null;
		startTime = 0L;
		duration = 0;
		file = null;
		recorder = null;
		player = null;
		path = null;
		path = s;
	}

	public final int getElapsedSeconds()
	{
		if (state != 1 && state != 2)
		{
			return 0;
		} else
		{
			// Counts from the last successful start of recording or playback; for example, 2,500
			// ms elapsed returns 2.
			return (int)((System.currentTimeMillis() - startTime) / 1000L);
		}
	}

	public final void deleteRecording()
	{
		// Notifies 0 directly rather than through setState, so listeners hear about the deletion
		// even when the state was already idle.
		stopRecording();
		if (file != null)
		{
			file.delete();
		}
		file = null;
		duration = 0;
		notifyStateChanged(0);
	}

	public final void startRecording(Integer integer, String s, Context context)
	{
		stopRecording();
		// When a fixed path was given, every recording goes to it. Otherwise a temporary file with
		// suffix s is created in external storage and kept for later recordings.
		if (file == null)
		{
			if (path == null)
			{
				java.io.File file1 = Environment.getExternalStorageDirectory();
				if (!file1.canWrite())
				{
					file1 = new java.io.File("/sdcard/sdcard");
				}
				try
				{
					file = File.createTempFile("recording", s, file1);
				}
				catch (IOException ioexception)
				{
					notifyError(1);
					return;
				}
			} else
			{
				file = new File(path);
			}
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (integer != null)
		{
			recorder.setOutputFormat(integer.intValue());
		}
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		try
		{
			recorder.prepare();
		}
		catch (IOException ioexception1)
		{
			notifyError(2);
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		try
		{
			recorder.start();
		}
		catch (RuntimeException runtimeexception)
		{
			boolean flag;
			// An ongoing call holds the microphone; error 3 reports that case
			// apart from other failures.
			if (((AudioManager)context.getSystemService("audio")).getMode() == AudioManager.MODE_IN_CALL)
			{
				flag = true;
			} else
			{
				flag = false;
			}
			if (flag)
			{
				notifyError(3);
			} else
			{
				notifyError(2);
			}
			// The failed recorder is released and cleared so that stopRecording does not treat it
			// as a recording in progress.
			recorder.reset();
			recorder.release();
			recorder = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(1);
	}

	public final void startPlayback()
	{
		stopRecording();
		player = new MediaPlayer();
		try
		{
			player.setDataSource(file.getAbsolutePath());
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.prepare();
			player.start();
		}
		catch (IllegalArgumentException illegalargumentexception)
		{
			notifyError(2);
			player = null;
			return;
		}
		catch (IOException ioexception)
		{
			notifyError(1);
			player = null;
			return;
		}
		startTime = System.currentTimeMillis();
		setState(2);
	}

	public final void stopPlayback()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
			setState(0);
		}
	}

	public final void stopRecording()
	{
		if (recorder != null)
		{
			recorder.reset();
			recorder.release();
			recorder = null;
			// Started 10,000 ms earlier gives a duration of 10.
			duration = (int)((System.currentTimeMillis() - startTime) / 1000L);
			setState(0);
		}
		// Also stops playback, so this one call ends whatever is running; onCompletion relies on
		// it to return to state 0.
		stopPlayback();
	}

	public final boolean onError(MediaPlayer mediaplayer, int i, int j)
	{
		stopRecording();
		notifyError(1);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public final void onCompletion(MediaPlayer mediaplayer)
	{
		stopRecording();
	}

	private void setState(int i)
	{
		// Only real changes reach the listener; setting the same state again is silent.
		if (i != state)
		{
			state = i;
			notifyStateChanged(state);
		}
	}

	final void notifyStateChanged(int i)
	{
		if (listener != null)
		{
			listener.onStateChanged(i);
		}
	}

	private void notifyError(int i)
	{
		if (listener != null)
		{
			listener.onError(i);
		}
	}
}
