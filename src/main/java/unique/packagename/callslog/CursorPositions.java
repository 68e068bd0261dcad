/*
 * Copies a list of source positions into an int array that CallLogData maps its rows through.
 * Order is kept, so the list's order is the display order, and a repeated position would show that
 * row twice.
 */
package unique.packagename.callslog;

import java.util.List;

/**
 * The cursor positions of the rows a view shows, in order.
 */
public final class CursorPositions {
	final int[] positions;

	private CursorPositions(int[] positions) {
		this.positions = positions;
	}

	public static CursorPositions of(List<Integer> list) {
		int[] positions = new int[list.size()];
		for (int i = 0; i < positions.length; i++) {
			// A null element fails unboxing here.
			positions[i] = list.get(i);
		}
		return new CursorPositions(positions);
	}
}
