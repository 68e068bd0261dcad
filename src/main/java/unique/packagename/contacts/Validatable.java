/*
 * A single check that reports whether something is still valid, such as a uri.
 */
package unique.packagename.contacts;

public interface Validatable {
    boolean isValid();
}
