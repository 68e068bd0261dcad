/*
 * Immutable holder of one number string, set once in the constructor.
 */
package unique.packagename.features.block;

/** A number on the block list. */
public final class BlockEntry {

	public final String number;

	public BlockEntry(String number) {
		this.number = number;
	}
}
