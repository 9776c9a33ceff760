// Stand-in for Google Maps (a renderer, not rebuilt): a plain FrameLayout that hands out a GoogleMap
// which keeps the camera and the markers and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onResume() {
        map.loaded();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
