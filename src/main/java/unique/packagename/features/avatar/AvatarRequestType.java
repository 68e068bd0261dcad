/*
 * Plain int constants 0 to 4 with no behaviour; a caller passes one of them to choose the request
 * kind.
 */
package unique.packagename.features.avatar;

/**
 * Kinds of avatar download; each decides the folder and file name the image is saved under.
 */
public final class AvatarRequestType {
	public static final int THUMBNAIL = 0;
	public static final int SMALL = 1;
	public static final int OWN = 2;
	public static final int FULL = 3;
	public static final int GROUP = 4;
}
