// Stand-in for Google Maps (a renderer, not rebuilt): keeps the camera target and the markers added.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private OnMapLoadedCallback onMapLoadedCallback;
    private CameraUpdate camera;
    private boolean loaded;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    /**
     * The map counts as loaded only when onResume runs with a callback already set; the real map
     * calls back once it finishes rendering.
     */
    void loaded() {
        if (!loaded && onMapLoadedCallback != null) {
            loaded = true;
            onMapLoadedCallback.onMapLoaded();
        }
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
