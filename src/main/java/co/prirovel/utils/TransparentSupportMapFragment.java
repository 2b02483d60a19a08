package co.prirovel.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.prirovel.interfaces.OnMapReadyListener;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment for a map that lies inside scrolling or paging parents. A transparent layer on top
 * of the map keeps those parents from taking over a gesture that starts on the map, and hands
 * every touch on to the map below it. Once its view exists it tells the parent fragment, when that
 * one is an OnMapReadyListener, so the parent can ask for the map.
 */
public class TransparentSupportMapFragment extends SupportMapFragment {

	public static TransparentSupportMapFragment newInstance() {
		return new TransparentSupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout layout = new FrameLayout(inflater.getContext());
		layout.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		View touchLayer = new View(inflater.getContext());
		touchLayer.setBackgroundColor(Color.TRANSPARENT);
		touchLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Not consumed, so the map below gets the whole gesture.
				return false;
			}
		});
		layout.addView(touchLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment parent = getParentFragment();
		if (parent instanceof OnMapReadyListener) {
			((OnMapReadyListener) parent).onMapReady();
		}
	}
}
