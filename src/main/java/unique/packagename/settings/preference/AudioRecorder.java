/*
 * Holds the state of one greeting recording and turns its raw capture into a WAV file. It does not
 * capture anything itself. The caller constructs it, then fills in audioRecord, recording,
 * recordingThread and startTime, and runs the read loop that writes raw PCM to the path from
 * getTempFilePath. stopRecording must come last: it ends capture, prepends a 44-byte header to the
 * raw bytes, writes the result to outputFile and deletes the temp file.
 */
package unique.packagename.settings.preference;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;

import com.jalvatra.log.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AudioRecorder {

	public AudioRecorder(final File outputFile){
		this.outputFile = outputFile;
		// Smallest buffer AudioRecord accepts for these settings. The same size is used for the
		// caller's capture reads and for the copy buffer in stopRecording.
		this.bufferSize =  AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,  RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING);
	}
	
	/**
	 * Created and started by the owning preference; stopRecording stops it, releases it and nulls
	 * it.
	 */
	AudioRecord audioRecord=null;
	int bufferSize=0;
	Thread recordingThread=null;
	/**
	 * The capture thread loops while this is true, so clearing it is what ends the loop.
	 */
	boolean recording=false;
	File outputFile;
	/**
	 * Set just after the capture thread starts; getDuration counts from here.
	 */
	long startTime;

	
	static String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	static String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	/**
	 * These settings give 8000 samples × 2 bytes = 16000 bytes per second. The WAV header in
	 * stopRecording is hard-coded for the same values, so changing them means changing the header
	 * too.
	 */
	static final int RECORDER_SAMPLERATE = 8000;
	static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	/**
	 * Builds a path inside the AudioRecorder folder on external storage, creating the folder if it
	 * is missing. Every call yields the same path, which is how the capture thread and
	 * stopRecording meet on one file.
	 */
	static String getTempFilePath() 
	{
	    String filepath = Environment.getExternalStorageDirectory().getPath();
	    File file = new File(filepath, AUDIO_RECORDER_FOLDER);
	    if (!file.exists()) file.mkdirs();
	    File tempFile = new File(filepath, AudioRecorder.AUDIO_RECORDER_TEMP_FILE);
	    if ( tempFile.exists()) tempFile.delete();
	    return (file.getAbsolutePath() + "/"+ AUDIO_RECORDER_TEMP_FILE);
	}

	final int getDuration()
	{
		// Whole seconds, truncated, so 2999 ms elapsed gives 2.
		return (int) ((System.currentTimeMillis() - startTime) / 1000L);
	}

	// Stops capturing and converts the raw temp recording into the output WAV file.
	final void stopRecording()
	{
		// Without an active recorder the conversion below still runs on whatever temp file exists.
		if (audioRecord != null) {
			// Cleared before stop() so the capture thread leaves its loop instead of reading from
			// a released recorder.
			recording = false;
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			recordingThread = null;
		}
		String tempPath = getTempFilePath();
		String outputPath = outputFile.getAbsolutePath();
		byte[] data = new byte[bufferSize];
		try {
			FileInputStream in = new FileInputStream(tempPath);
			FileOutputStream out = new FileOutputStream(outputPath);
			long audioLength = in.getChannel().size();
			// The RIFF size field counts everything after its own 8 bytes: 36 header bytes plus
			// the audio. For example, 2 s of audio is 32000 bytes, giving 32036.
			long dataLength = 36L + audioLength;
			Log2.info();
			// 44-byte WAV header: PCM, mono, 8000 Hz, 16 bit
			out.write(new byte[]{82, 73, 70, 70, (byte) (int) (0xffL & dataLength), (byte) (int) (dataLength >> 8 & 0xffL),
					(byte) (int) (dataLength >> 16 & 0xffL), (byte) (int) (dataLength >> 24 & 0xffL), 87, 65, 86, 69, 102, 109, 116,
					32, 16, 0, 0, 0, 1, 0, 1, 0, 64, 31, 0, 0, -128, 62, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97,
					(byte) (int) (0xffL & audioLength), (byte) (int) (audioLength >> 8 & 0xffL),
					(byte) (int) (audioLength >> 16 & 0xffL), (byte) (int) (audioLength >> 24 & 0xffL)}, 0, 44);
			int read;
			// Streams the raw PCM unchanged after the header, one buffer at a time.
			while ((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			// A missing temp file lands here before the output is opened, so an existing WAV is
			// left untouched.
			Log2.warning("AudioRecordWav: ", e);
		} catch (IOException e) {
			Log2.warning("AudioRecordWav: ", e);
		}
		// Runs whether or not the conversion succeeded, so the raw capture never outlives one
		// stop.
		new File(getTempFilePath()).delete();
	}
}
