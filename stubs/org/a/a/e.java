/*
 * Stand-in for ksoap2-android's KvmSerializable (obfuscated here as org.a.a.e; ksoap2 is not on
 * Maven Central): a list of properties.
 */
package org.a.a;

public interface e {

	/** number of properties */
	int a();

	/** property at the index */
	Object a(int index);
}
