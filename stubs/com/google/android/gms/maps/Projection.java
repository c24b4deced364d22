// Stand-in for Google Play services' maps Projection: Web-Mercator view of a camera over a view of the given pixel size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        // World size in pixels; ground meters per pixel = 156543.03392 * cos(lat) / 2^zoom.
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * scale;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        LatLng farLeft = at(x - width / 2.0, y - height / 2.0, scale);
        LatLng farRight = at(x + width / 2.0, y - height / 2.0, scale);
        return new VisibleRegion(farLeft, farRight, new LatLngBounds(at(x - width / 2.0, y + height / 2.0, scale), farRight));
    }

    private static LatLng at(double x, double y, double scale) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale)))), x / scale * 360 - 180);
    }
}
