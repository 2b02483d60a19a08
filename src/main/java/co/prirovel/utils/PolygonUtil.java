package co.prirovel.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.List;

/**
 * Geometry of a drawn search area.
 */
public class PolygonUtil {

	/**
	 * Area enclosed by the ring of points on the earth's surface, in square metres. The ring may
	 * repeat its first point at the end; fewer than three distinct points enclose nothing.
	 */
	public static double calculateAreaOfGPSPolygonOnEarthInSquareMeters(List<LatLng> points) {
		return SphericalUtil.computeArea(points);
	}
}
