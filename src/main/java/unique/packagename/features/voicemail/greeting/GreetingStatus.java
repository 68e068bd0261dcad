/*
 * Holds the int codes a greeting request reports: one success and one failure code for each of
 * upload and delete.
 */
package unique.packagename.features.voicemail.greeting;

/**
 * Result codes of greeting uploads and deletes, passed to GreetingListener.onStatus.
 */
public final class GreetingStatus {
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_FAILURE = 2;
	public static final int DELETE_SUCCESS = 3;
	public static final int DELETE_FAILURE = 4;
}
