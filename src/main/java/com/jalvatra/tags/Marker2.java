/*
 * Empty marker interface with no methods; implementing it adds only a type.
 */
package com.jalvatra.tags;

public interface Marker2 {

}
