/*
 * Stand-in for ksoap2-android's KvmSerializable (ksoap2 is not on Maven Central): a list of
 * properties.
 */
package org.ksoap2.serialization;

/**
 * Lacks ksoap2's setProperty and getPropertyInfo.
 */
public interface KvmSerializable {

	/** number of properties */
	int getPropertyCount();

	/** property at the index */
	Object getProperty(int index);
}
