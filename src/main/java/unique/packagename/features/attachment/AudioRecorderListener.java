package unique.packagename.features.attachment;

/**
 * Receives AudioRecorder states (0 idle, 1 recording, 2 playing) and error codes.
 */
public interface AudioRecorderListener {
	void onStateChanged(int state);
	void onError(int error);

}
