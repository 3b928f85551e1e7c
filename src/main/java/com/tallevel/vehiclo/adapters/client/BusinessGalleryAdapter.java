/*
 * Binds image URLs to RecyclerView thumbnails, loading each with Glide at 500 by 500 pixels and
 * caching the resized result on disk. The signature list runs parallel to the URL list. The entry
 * at a position is hashed with SHA-1 into hex and given to Glide as the cache signature, so a
 * changed entry makes Glide load that image again instead of reusing its cached copy. Each
 * successful load records its position, and getLoadedCount reports how many distinct positions
 * have finished.
 */
package com.tallevel.vehiclo.adapters.client;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.tallevel.vehiclo.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusinessGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * URLs and signatures are matched by index, so every position below getItemCount needs an
     * entry in both lists or the bind throws. The constructor replaces these empty defaults with
     * the caller's lists, kept by reference.
     */
    private List<String> mImages = new ArrayList<>();
    private  List<String> mSignatures= new ArrayList<>();
    private Context mContext;

    /**
     * Holds the positions whose image Glide reported ready; compare its size with getItemCount to
     * see whether every thumbnail has shown.
     */
    private Set<Integer> mPositionsLoaded = new HashSet<>();

    public BusinessGalleryAdapter(Context context, List<String> images, List<String> signature) {
        this.mContext = context;
        this.mImages = images;
        this.mSignatures = signature;
    }

    public static class MyItemHolder extends RecyclerView.ViewHolder {

        ImageView mImg;

        public MyItemHolder(View vItem) {
            super(vItem);
            mImg = (ImageView) vItem.findViewById(R.id.item_img);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout parameters, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_gallery_thumbnail, parent, false);
        return new MyItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        // The holder must come from onCreateViewHolder so the cast to MyItemHolder at the end of
        // this chain holds.
        Glide.with(mContext).load(mImages.get(pos))
                .thumbnail(1.0f)
                .override(500, 500)
                .signature(new StringSignature(encryptImageName(mSignatures.get(pos))))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        //for determining when all images is fully loaded
                        // A position counts once, however often it is bound or loaded again.
                        mPositionsLoaded.add(pos);
                        // Returning false lets Glide still put the drawable into the view.
                        return false;
                    }
                }).into(((MyItemHolder) holder).mImg);
    }

    @Override
    public int getItemCount() {
        // A null URL list reads as an empty gallery.
        if (mImages != null)
            return mImages.size();
        else return 0;
    }

    public int getLoadedCount(){
        return mPositionsLoaded.size();
    }

    /**
     * Hashes the string's UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters; if the
     * digest or the encoding is unavailable it prints the stack trace and falls back to an empty
     * string.
     */
    private static String encryptImageName(String imageUrl) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(imageUrl.getBytes("UTF-8"));
            return byteToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            // Formatting a byte with %02x gives two hex digits even when the byte is negative, for
            // example -1 becomes ff, so a 20-byte digest yields 40 characters.
            formatter.format("%02x", b);
        }
        final String result = formatter.toString();
        formatter.close();
        return result;
    }


}
