package unique.packagename.codec;

import java.util.List;

/**
 * Codecs plus the priority value of each slot, captured at construction. Reordering keeps the same
 * set of values and only changes which codec holds each.
 */
final class CodecSection {
	List<Codec> codecs;       // The codecs in the section, index 0..length
	int[] priorities;   // The corresponding priorities 

	
	public CodecSection(List<Codec> codecs) {
		super();
		this.codecs = codecs;
		updatePriorities();
	}
	
	private void updatePriorities() {
		priorities = new int[codecs.size()];
		for (int i=0; i<priorities.length; i++) {
			priorities[i] = codecs.get(i).getPriority();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format("Section codecs:%d", codecs.size());
	}
	
}
