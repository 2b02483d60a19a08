/*
 * Builds the screen in onCreate. It lays out a toolbar titled with the my_apartments string and
 * puts the fragment that FragmentFactory returns for F_MY_APARTMENTS into the content area. The
 * toolbar's home button closes the screen.
 */
package co.prirovel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.singletons.FragmentFactory;

/**
 * Hosts the list of the user's own apartments.
 */
public class ActivityMyApartments extends ActivityBase {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow only finishes the screen and sets no result, so the caller gets
            // Android's default canceled result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_apartments);
        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.my_apartments));

        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        // After a recreation the fragment manager has restored the list already.
        if (getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MY_APARTMENTS) == null) {
            // The arguments are null, so the list fragment gets no extras from this screen's
            // intent.
            FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MY_APARTMENTS, null);
            // The tag comes from the wrapper, and the lookup above searches for that tag. It must
            // equal F_MY_APARTMENTS, or each recreation would replace the restored list with a new
            // one.
            getSupportFragmentManager().beginTransaction().replace(rlContent.getId(), fw.getFragment(), fw.getTheTag()).commit();
        }
    }
}
