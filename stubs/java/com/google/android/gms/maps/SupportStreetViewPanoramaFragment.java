// Stand-in for Google Play services maps' SupportStreetViewPanoramaFragment, as a support-v4 fragment: its view is
// an empty FrameLayout filling its container, and its panorama a stand-in StreetViewPanorama.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private StreetViewPanorama panorama;
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();

    public static SupportStreetViewPanoramaFragment newInstance() {
        return new SupportStreetViewPanoramaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panorama = new StreetViewPanorama();
        List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnStreetViewPanoramaReadyCallback callback : callbacks) callback.onStreetViewPanoramaReady(panorama);
        return view;
    }

    /** Calls back at once if the fragment has its view, else as soon as it makes it. */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama != null) callback.onStreetViewPanoramaReady(panorama);
        else waiting.add(callback);
    }
}
