// Stand-in for Google Maps (a renderer, not rebuilt): what addMarker returns.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
