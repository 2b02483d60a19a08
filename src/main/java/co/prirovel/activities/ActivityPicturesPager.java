package co.prirovel.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.adapters.PicturesPagerAdapter;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photos opened on the "pos" photo: an apartment's "images", or the Base64 bitmaps of
 * "images_str", titled with "location".
 */
public class ActivityPicturesPager extends ActivityBase {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
        setContentView(R.layout.a_pictures_pager);
        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("location"));

        List<PrirovelImage> images = getIntent().getParcelableArrayListExtra("images");
        if (images == null) {
            // Local bitmaps come as Base64 strings, which the adapter decodes from the xlarge slot.
            images = new ArrayList<>();
            for (String str : getIntent().getStringArrayListExtra("images_str")) {
                PrirovelImage image = new PrirovelImage();
                image.setXlarge(str);
                images.add(image);
            }
        }
        Apartment apartment = new Apartment();
        apartment.setImages(images);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PicturesPagerAdapter(this, apartment, "Detailed", false) {
            @Override
            public Object instantiateItem(View container, int position) {
                // A photo here is already full screen, so a tap does not open this screen again.
                View page = (View) super.instantiateItem(container, position);
                page.setOnClickListener(null);
                return page;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
