/*
 * Orders codecs by ascending priority number, so priority 1 comes before 3.
 */
package unique.packagename.codec;

import java.util.Comparator;

final class CodecPriorityComparator 
implements Comparator {
	
	public int compare(Object o1, Object o2) {
		Codec codec1 = (Codec)o1;
		Codec codec2 = (Codec)o2;
		return codec1.getPriority() - codec2.getPriority();
	}

}
