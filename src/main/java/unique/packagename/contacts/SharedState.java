/*
 * Static labels, a count and a flag shared across the package, with no synchronization.
 */
package unique.packagename.contacts;

final class SharedState {
    static String firstLabel;
    static String secondLabel;
    static String thirdLabel;
    static String fourthLabel;
    static String fifthLabel;

    static int count;
    static boolean enabled;
}
