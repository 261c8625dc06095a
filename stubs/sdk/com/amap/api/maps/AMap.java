// Stands in for AMap's map controller: keeps the camera, the overlays and the info window its
// MapView shows, and calls the app's listeners (camera callbacks posted to the main thread).
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	final MapView view;
	final List<Marker> markers = new ArrayList<>();
	final List<Circle> circles = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();
	volatile CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
	OnMapLoadedListener loadedListener;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	Marker infoMarker;
	View infoView;
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter infoWindowAdapter;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.change.apply(camera), true);
	}

	/**
	 * This stub jumps the camera at once, ignores durationMs and never calls the callback. AMap
	 * animates the move and then calls onFinish, or onCancel if the move is interrupted.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
	}

	void setCamera(CameraPosition position, boolean finished) {
		camera = position;
		changed();
		main.post(() -> {
			OnCameraChangeListener l = cameraListener;
			if (l == null) return;
			l.onCameraChange(position);
			if (finished) l.onCameraChangeFinish(position);
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		return add(markers, new Marker(this, options));
	}

	public Circle addCircle(CircleOptions options) {
		return add(circles, new Circle(this, options));
	}

	public Polyline addPolyline(PolylineOptions options) {
		return add(polylines, new Polyline(this, options));
	}

	private <T> T add(List<T> list, T overlay) {
		synchronized (this) {
			list.add(overlay);
		}
		changed();
		return overlay;
	}

	synchronized <T> List<T> copy(List<T> list) {
		return new ArrayList<>(list);
	}

	public void clear() {
		synchronized (this) {
			markers.clear();
			circles.clear();
			polylines.clear();
		}
		hideInfoWindow(infoMarker);
		changed();
	}

	/** remove, changed, showInfoWindow and hideInfoWindow are called by the overlays. */
	public void remove(Object overlay) {
		synchronized (this) {
			markers.remove(overlay);
			circles.remove(overlay);
			polylines.remove(overlay);
		}
		if (overlay == infoMarker) hideInfoWindow(infoMarker);
		changed();
	}

	/** Safe from any thread. */
	public void changed() {
		view.postInvalidate();
		if (infoView != null) main.post(view::placeInfoWindow);
	}

	public void showInfoWindow(Marker marker) {
		// With no adapter this stub shows nothing. AMap falls back to its default info window,
		// which shows the marker's title.
		if (infoWindowAdapter == null) return;
		View v = infoWindowAdapter.getInfoWindow(marker);
		if (v == null) v = infoWindowAdapter.getInfoContents(marker);
		hideInfoWindow(infoMarker);
		if (v == null) return;
		if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
		infoMarker = marker;
		infoView = v;
		view.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow(Marker marker) {
		if (marker == null || marker != infoMarker) return;
		view.removeView(infoView);
		infoMarker = null;
		infoView = null;
	}
}
