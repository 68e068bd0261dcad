/*
 * Declares an empty video backend interface that has no methods.
 */
package com.jalvatra.media.video.base;

public interface VideoBackend
{
}
