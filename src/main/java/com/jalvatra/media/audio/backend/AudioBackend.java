/*
 * Declares an empty audio backend interface that has no methods.
 */
package com.jalvatra.media.audio.backend;

public interface AudioBackend {
}
