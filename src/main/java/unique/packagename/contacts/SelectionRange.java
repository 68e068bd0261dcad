/*
 * Mutable start and end positions belonging to an owning contact row; nothing here enforces their
 * order.
 */
package unique.packagename.contacts;

final class SelectionRange {
    final ContactListRow owner;
    int start, end;

    public SelectionRange(ContactListRow owner, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }
}
