package co.prirovel.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.entities.Apartment;
import co.prirovel.singletons.GsonWrapper;

public class ApartmentDetailedTest extends AppTestCase {

    @Test
    public void showsApartment() {
        Apartment ap = GsonWrapper.getInstance().fromJson("{\"id\":5,\"rooms\":3,\"price\":4500,\"price_text\":\"4,500\",\"sqm\":70,\"floor\":2,"
                + "\"note\":\"Sunny\",\"phone\":\"0501234567\",\"location\":{\"name\":\"Herzl 5, Tel Aviv\",\"lat\":\"32.06\",\"lng\":\"34.77\",\"country_code\":\"il\"},"
                + "\"images\":[{\"xlarge\":\"http://127.0.0.1:1/a.jpg\",\"large\":\"http://127.0.0.1:1/a.jpg\"}],"
                + "\"original_post_url\":\"http://127.0.0.1:1/src\",\"time_inserted\":1500000000,\"time_updated\":1500000000}", Apartment.class);
        Intent intent = new Intent(app, ActivityApartmentDetailed.class).putExtra("apartment", ap);
        ActivityApartmentDetailed a = Robolectric.buildActivity(ActivityApartmentDetailed.class, intent).setup().get();
        assertEquals("x", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
    }
}
