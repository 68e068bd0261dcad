/*
 * Receives the adapter positions of the dragged row and of the row under the drop point; they are
 * equal when a row is dropped on itself.
 */
package unique.packagename.widget.draglist;

/**
 * Told by DragSortListView when a dragged row is dropped; the adapter moves its item.
 */
public interface DropListener
{
	void onDrop(int from, int to);
}
