/*
 * Final implementation of Marker2 with no members, carrying no state or behavior of its own.
 */
package com.jalvatra.tags;

public final class MarkerImpl implements Marker2 {

}
