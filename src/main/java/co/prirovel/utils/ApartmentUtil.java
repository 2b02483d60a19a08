/*
 * Turns an image-category label, compared with the localized string resources, into a fixed key:
 * kitchen, room, bathroom or living-room. Bedroom and any unmatched label both give "room".
 */
package co.prirovel.utils;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;

public class ApartmentUtil {

	public static String getApartmentMetadata(String value) {
		String out;
		// value must not be null, since equals is called on it.
		if (value.equals(PrirovelApplication.getAppContext().getString(R.string.publish_image_kitchen)))
			out = "kitchen";
		else if (value.equals(PrirovelApplication.getAppContext().getString(R.string.publish_image_bedroom))) {
			out = "room";
		} else if (value.equals(PrirovelApplication.getAppContext().getString(R.string.publish_image_shower_toilet))) {
			out = "bathroom";
		} else if (value.equals(PrirovelApplication.getAppContext().getString(R.string.publish_image_living_room))) {
			out = "living-room";
		} else {
			out = "room";
		}
		return out;

	}

}
