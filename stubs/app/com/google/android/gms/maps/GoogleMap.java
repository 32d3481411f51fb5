// Stand-in for Google Maps' GoogleMap: no renderer here. Markers are plain clickable views in the
// MapFragment's list; the camera's target and zoom are only kept.
package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final ViewGroup container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(ViewGroup container) {
        this.container = container;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The type is only stored; nothing is drawn differently.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    /** Adds one clickable view showing the marker's title, with its icon above it when one was given. */
    public Marker addMarker(MarkerOptions options) {
        TextView view = new TextView(container.getContext());
        view.setText(options.getTitle());
        view.setPadding(16, 16, 16, 16);
        view.setClickable(true);
        if (options.getIcon() != null) {
            Drawable icon = new BitmapDrawable(container.getResources(), options.getIcon().getBitmap());
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        final Marker marker = new Marker(options.getPosition(), options.getTitle(), view);
        view.setOnClickListener(v -> onMarkerTapped(marker));
        // The marker's position does not place the view; the container lays it out.
        container.addView(view);
        return marker;
    }

    /** Keeps the new target and zoom; the idle listener is told once the move has settled. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getPosition();
        // There is no animation: getCameraPosition returns the new target at once, and
        // onCameraIdle runs on a later main-loop turn.
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    private void onMarkerTapped(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        // The library also centres the camera on the marker when the listener returns false; here
        // only the info window is shown.
        if (!consumed) {
            marker.showInfoWindow();
        }
    }
}
