/*
 * Shows a business's photos in a three-column grid and opens GalleryDetailActivity when one is
 * tapped. onViewCreated takes the photo IDs from the BusinessHolder argument, adds the business's
 * own object ID, and either starts LoadGalleryImagesTask or reuses URLs already held in the static
 * VehicloUtils.IMAGE_URLS. The task fills that cache in the background and then calls
 * setRecyclerView, which binds URLs and IDs to the adapter. mThisActivity, set in onAttach or
 * onShowedFragment, is the context used throughout.
 */
package com.tallevel.vehiclo.fragments.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivofen.vehiclo.client.BusinessMgmt;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.client.GalleryDetailActivity;
import com.tallevel.vehiclo.adapters.client.BusinessGalleryAdapter;
import com.tallevel.vehiclo.adapters.common.RecyclerItemClickListener;
import com.tallevel.vehiclo.fragments.common.IShowedFragment;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessGalleryFragment extends Fragment implements IShowedFragment {

    private RecyclerView mRecyclerView;
    /**
     * Host activity, used as context for the layout manager, the spinner, the adapter and the
     * detail intent; onAttach sets it before onViewCreated runs.
     */
    private AppCompatActivity mThisActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.gallery_fragment_grid);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mThisActivity, 3));
        mRecyclerView.setHasFixedSize(true);
        Bundle b = this.getArguments();
        VehicloUtils vehicloUtils = new VehicloUtils();
        // Offline, only a toast is shown, even when URLs are already cached.
        if(vehicloUtils.isNetworkConnected(mThisActivity)) {
            if (b != null) {
                BusinessHolder businessHolder = (BusinessHolder) b.getSerializable("CurrBusiness");
                List<String> businessPhotoList = businessHolder.getBusiness().getPhotoList();

                if ((businessPhotoList != null) && (businessPhotoList.size() > 0)) {
                    // The business's object ID is added to the list returned by getPhotoList
                    // itself when missing, so the list is non-empty from here on and repeated
                    // visits do not add it twice.
                    if (!businessPhotoList.contains(businessHolder.getBusiness().getObjectID())) {
                        businessPhotoList.add(businessHolder.getBusiness().getObjectID());
                    }
                } else {
                    if (businessPhotoList == null) {
                        businessPhotoList = new ArrayList<String>();
                    }
                    businessPhotoList.add(businessHolder.getBusiness().getObjectID());
                }

                if (businessPhotoList.size() > 0) {
                    // URLs are fetched only while the shared cache is null, which
                    // BusinessDetailsFragment sets for each business it opens; a non-null but
                    // empty cache shows nothing and is not fetched again.
                    if (VehicloUtils.IMAGE_URLS == null) {
                        new LoadGalleryImagesTask(businessPhotoList).execute();
                    }
                    else if((VehicloUtils.IMAGE_URLS != null) && (VehicloUtils.IMAGE_URLS.size() > 0))
                    {
                       setRecyclerView(businessPhotoList);
                    }
                }
            }
        }
        else
        {
            Toast.makeText(getContext(), R.string.offline_gallery_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches image URLs for the photo IDs into VehicloUtils.IMAGE_URLS while a spinner shows. A
     * failure is logged or ignored and leaves the cache null, in which case setRecyclerView binds
     * nothing.
     */
    class LoadGalleryImagesTask extends AsyncTask<String, Void, Void> {

        private List<String> mPhotoObjects;

        public LoadGalleryImagesTask(List<String> bPhotoList) {
            mPhotoObjects = bPhotoList;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                BusinessMgmt businessMgmt = new BusinessMgmt();
                try {
                    String[] userValues = VehicloUtils.getUserValues();
                    if (userValues != null) {
                        VehicloUtils.IMAGE_URLS = (ArrayList) businessMgmt.fetchS3Urls(userValues[0], userValues[1], userValues[2], mPhotoObjects);
                    }
                }
                catch(Exception e)
                {
                    Log.e("LoadGalleryTask", e.getLocalizedMessage());
                }

            } catch (Exception oe) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            ProgressSpinner.showProgressDialog(this, mThisActivity, true);
        }

        @Override
        protected void onPostExecute(Void result) {
            ProgressSpinner.dismissProgressDialog();
            setRecyclerView(mPhotoObjects);
        }
    }

    /**
     * Binds the cached URLs and photo IDs to a BusinessGalleryAdapter; a tap opens
     * GalleryDetailActivity with the tapped position and the full URL list.
     */
    private void setRecyclerView(List<String> businessPhotoList)
    {
        if (VehicloUtils.IMAGE_URLS != null) {
            BusinessGalleryAdapter imageAdapter = new BusinessGalleryAdapter(mThisActivity, VehicloUtils.IMAGE_URLS, businessPhotoList);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(imageAdapter);
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mThisActivity, new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Intent detailIntent = new Intent(mThisActivity, GalleryDetailActivity.class);
                        detailIntent.putExtra("pos", position);
                        detailIntent.putExtra("imageUrls", VehicloUtils.IMAGE_URLS);
                        // The activity is started from the application context rather than an
                        // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mThisActivity.getApplicationContext().startActivity(detailIntent);
                    }
                }));
            }
        }
    }

    @Override
    public void onShowedFragment(Bundle args, AppCompatActivity currActivity) {
        // Keeps the first activity seen; a later call does not replace one already set by
        // onAttach.
        if (mThisActivity == null && currActivity != null) {
            mThisActivity = currActivity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mThisActivity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment before the fragment's state is saved.
        setTargetFragment(null, -1);
    }
}
