/*
 * Shows a business's photos full screen in a pager with a depth transition between pages, opening
 * on the photo the caller picked.
 */
package com.tallevel.vehiclo.activities.client;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.adapters.client.DepthPageTransformer;
import com.tallevel.vehiclo.adapters.client.GalleryViewAdapter;

/**
 * Pages through a business's photos. Extras: "imageUrls", the photo URLs, and "pos", the photo
 * shown first.
 */
public class GalleryDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);

        ViewPager pager = (ViewPager) findViewById(R.id.galleryPager);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(new GalleryViewAdapter(this, getIntent().getStringArrayListExtra("imageUrls"), false));
        // A missing "pos" opens the first photo; this must follow setAdapter, since the pager has
        // no pages to move to before it.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
