/*
 * Final class with no members and no behavior.
 */
package unique.packagename;

public final class EmptyHolder {
}
