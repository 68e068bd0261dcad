/*
 * A final class that declares no fields, constructors or methods.
 */
package unique.packagename.util;

public final class EmptyUtils {

}
