/*
 * Common base for the publish step fragments: it holds the host callback, the two navigation text
 * views, the background image view and that view's measured size, which subclasses assign in
 * onAttach, onCreateView and their pre-draw listeners. setPlaceBackground loads a faded static map
 * image of the activity's place into the background, sized to the measured view.
 */
package co.prirovel.fragments.publish;

import android.os.Bundle;
import android.widget.ImageView;

import co.prirovel.activities.bases.ActivityPublishBase;
import co.prirovel.entities.Place;
import co.prirovel.fragments.FBase;
import co.prirovel.interfaces.IPublishApartment;
import co.prirovel.utils.views.PrirovelTextViewBold;

import com.bumptech.glide.Glide;

public class FPublishBase extends FBase {

    /**
     * Host activity callback that steps use to move between steps; it is set in the subclasses'
     * onAttach.
     */
    IPublishApartment iPublish;
    PrirovelTextViewBold tvLeft;
    PrirovelTextViewBold tvRight;
    ImageView ivBackground;
    /**
     * Zero until the background view has been measured; setPlaceBackground then falls back to the
     * activity's default sizes.
     */
    int width;
    int height;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * True when Double.parseDouble accepts the text, for example "2.5" or " 3 ", since surrounding
     * spaces are trimmed; "abc" returns false.
     */
    public boolean isNumeric(String str)
    {
        try
        {
            double d = Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setPlaceBackground(int to){

        // Fills only the missing sizes, so measured values win over the activity's defaults.
        if(width == 0)
            width = ((ActivityPublishBase) getActivity()).defaultWidth;

        if(height == 0)
            height = ((ActivityPublishBase) getActivity()).defaultHeight;



        Place p = ((ActivityPublishBase) getActivity()).place;
        if(p != null) {

            String mapStr = "";

            // Step value 2 uses zoom 17; any other value uses zoom 18, and both put a marker on
            // the place.
            if(to == 2)
                mapStr = "http://maps.google.com/maps/api/staticmap?scale=2&center=" + p.getLat() + "," + p.getLon() + "&zoom=17&size=" + width + "x" + height + "&sensor=false&key=YOUR_MAPS_API_KEY&markers=" + p.getLat() + "," + p.getLon();
            else
                mapStr = "http://maps.google.com/maps/api/staticmap?scale=2&center=" + p.getLat() + "," + p.getLon() + "&zoom=18&size=" + width + "x" + height + "&sensor=false&key=YOUR_MAPS_API_KEY&markers=" + p.getLat() + "," + p.getLon();


            Glide.with(getActivity()).load(mapStr).centerCrop().crossFade().into(ivBackground);
            // The map is faded to 20% opacity so it stays behind the step's content.
            ivBackground.setAlpha(0.2f);
        }else{
            // With no place set, a fixed center is shown without a marker.
            double lat = 32.0667;
            double lon = 34.8;

            String mapStr = "http://maps.google.com/maps/api/staticmap?scale=2&center=" + lat + "," + lon + "&zoom=18&size=" + width + "x" + height + "&sensor=false&key=YOUR_MAPS_API_KEY";

            Glide.with(getActivity()).load(mapStr).centerCrop().crossFade().into(ivBackground);
            ivBackground.setAlpha(0.2f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
