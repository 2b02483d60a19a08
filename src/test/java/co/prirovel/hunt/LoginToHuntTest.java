package co.prirovel.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.prirovel.PrirovelFirebaseMessagingService;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;

public class LoginToHuntTest extends HuntTestCase {

    @Test
    public void facebookLoginRegistersTheDeviceAndListsTheUsersHunt() {
        // Firebase hands the app its push token before the user logs in.
        Robolectric.buildService(PrirovelFirebaseMessagingService.class).get().onNewToken("push-token-1");

        Intent next = logIn("fb-token-dana", "10001");
        assertEquals(ActivityApartmentsFromHunt.class.getName(), next.getComponent().getClassName());
        assertEquals("Dana Levi", Me.getInstance().getUsername());
        waitUntil(() -> !PrirovelSpHelper.loadString("device").isEmpty());
        assertTrue(PrirovelSpHelper.loadString("device").contains("push-token-1"));

        ActivityApartmentsFromHunt hunt = openHunt(next);
        ListView lv = (ListView) hunt.findViewById(R.id.lv_apartments);
        TextView first = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_info1);
        assertEquals("Herzl St 20, Haifa", first.getText().toString());
        assertEquals("Herzl St 20, Haifa | Dizengoff St 120, Tel Aviv | Ben Yehuda St 150, Tel Aviv", names(hunt));
    }
}
