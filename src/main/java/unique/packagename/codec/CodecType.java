/*
 * The two codec kinds, used to filter which codecs a screen shows.
 */
package unique.packagename.codec;

public enum CodecType {
	AUDIO,
	VIDEO
}
