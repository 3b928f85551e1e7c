/*
 * Supplies ViewPager pages that each show one image URL, loaded by Glide as a bitmap with both
 * source and result cached on disk. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key; isViewFromObject compares keys by identity, and
 * destroyItem removes the view again. With the zoom flag set, every image view is drawn at twice
 * its size.
 */
package com.tallevel.vehiclo.adapters.client;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tallevel.vehiclo.R;

import java.util.ArrayList;

public class GalleryViewAdapter extends PagerAdapter {

    LayoutInflater m_inflater;
    Context m_context;
    ArrayList<String> m_urls;

    boolean m_scaleImage = false;

    public GalleryViewAdapter(Context context, ArrayList<String> urls, boolean bzoom) {

        m_context = context;
        m_scaleImage = bzoom;

        m_urls = urls;
    }

    @Override
    public int getCount() {
        // A null URL list gives a pager with no pages.
        if (m_urls != null) {
            return m_urls.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        m_inflater = (LayoutInflater) m_context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View itemView = m_inflater.inflate(R.layout.gallery_detail_item, container, false);

        ImageView imgFlag = (ImageView) itemView.findViewById(R.id.flag);

        Glide.with(m_context).load(m_urls.get(position)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgFlag);

        if (m_scaleImage) {

            imgFlag.setScaleX(2);
            imgFlag.setScaleY(2);

        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast requires the root view of gallery_detail_item to be a RelativeLayout.
        container.removeView((RelativeLayout) object);

    }


}
