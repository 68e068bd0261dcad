// Stand-in for Google Maps' Projection: a flat projection around the camera target,
// 256 * 2^zoom pixels per 360 degrees.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	private double scale() {
		return 256 * Math.pow(2, camera.zoom) / 360.0;
	}

	public Point toScreenLocation(LatLng latLng) {
		// The origin is the camera target, not the view's top-left corner as in the library.
		return new Point((int) Math.round((latLng.longitude - camera.target.longitude) * scale()),
				(int) Math.round((camera.target.latitude - latLng.latitude) * scale()));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(camera.target.latitude - point.y / scale(), camera.target.longitude + point.x / scale());
	}
}
