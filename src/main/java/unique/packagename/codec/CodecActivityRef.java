/*
 * Holds a CodecActivity reference, which onCreate reads through.
 */
package unique.packagename.codec;

final class CodecActivityRef {
	final CodecActivity activity;

	CodecActivityRef(CodecActivity activity) {
		this.activity = activity;
	}
}
