/*
 * Backs a ListView of business cards and keeps two lists: the visible list, which is the caller's
 * list held by reference, and a full copy used to rebuild it. filter refills the visible list in
 * place from the full copy by matching name and business types, while setBusinessList replaces or
 * extends the full copy. getView binds a possibly recycled card through a BusinessHolder stored as
 * the card's tag, wires its buttons to BusinessListFragment callbacks, and opens the details
 * fragment on a tap. Every button handler first checks that the weakly held activity is still
 * alive and not finishing.
 */
package com.tallevel.vehiclo.adapters.client;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.client.BusinessDetailsFragment;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.VehicloAppConstants;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusinessListViewAdapter extends BaseAdapter {

    /**
     * Static. It holds the last long-pressed row across every instance of this adapter; the
     * context menu code takes its row from the menu info instead.
     */
    private static BusinessHolder m_ViewHolder;
    LayoutInflater mInflater;
    private Context m_Context;
    private CardView cardView;
    /**
     * This is the list the ListView shows; getCount and getItem read it, and filter clears and
     * refills it, which also changes the list object the caller passed in.
     */
    private List<Business> businesslist = null;
    /**
     * Holds the full set of businesses that filter searches; it starts as a copy of the
     * constructor's list.
     */
    private ArrayList<Business> businessArrayList;
    /**
     * Held weakly so a row's listeners do not keep the activity alive; each handler returns early
     * once it is gone.
     */
    private WeakReference<AppCompatActivity> wrActivity;
    private FragmentManager mFragmentManager;
    /**
     * Compared with "Favourites" in getView to decide whether the bookmark button shows, so it
     * must not be null.
     */
    private String mFeatureName;
    private TextView mHeadView;
    private BusinessListFragment mBtnListener;


    public BusinessListViewAdapter(Context context,
                                   List<Business> businesslist,
                                   AppCompatActivity activity,
                                   FragmentManager fManager,
                                   String featureName,
                                   TextView headerView,
                                   BusinessListFragment listener) {
        this.m_Context = context;
        this.businesslist = businesslist;
        mInflater = LayoutInflater.from(m_Context);
        businessArrayList = new ArrayList<>();
        businessArrayList.addAll(this.businesslist);
        wrActivity = new WeakReference<>(activity);
        mFragmentManager = fManager;
        mFeatureName = featureName;
        mHeadView = headerView;
        mBtnListener = listener;
    }

    public static BusinessHolder getmViewHolder() {
        return m_ViewHolder;
    }

    /**
     * The visible list becomes the passed list either way. With clearList the full copy is
     * replaced by it; without it, only businesses not already present by equals are appended, so
     * entries absent from the new list stay searchable.
     */
    public void setBusinessList(List<Business> businesses , boolean clearList){
        businesslist = businesses;
        if(clearList){
            businessArrayList.clear();
            businessArrayList.addAll(this.businesslist);
        }else{
            //add only new items not previous
            for (Business business : businesses) {
                if(!businessArrayList.contains(business)){
                    businessArrayList.add(business);
                }
            }
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final Business rowItem = getItem(position);
        VehicloUtils util = new VehicloUtils();
        final BusinessHolder holder;

        // A fresh row builds its holder once and stores it as the card's tag; a recycled row takes
        // the holder back from that tag, so only the data below is rebound.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_business_row, null);
            cardView = (CardView) convertView.findViewById(R.id.card_view);

             holder = new BusinessHolder();

            holder.setTxtDesc((TextView) cardView.findViewById(R.id.info_text1));
            holder.setTxtTitle((TextView) cardView.findViewById(R.id.info_text));
            holder.setRatingBar((RatingBar) cardView.findViewById(R.id.averageBusinessRatingBar));
            holder.setBtnBookNow((Button) cardView.findViewById(R.id.booknow));
            holder.setBtnCall((ImageButton) cardView.findViewById(R.id.callNow));
            holder.setBtnNavigate((ImageButton) cardView.findViewById(R.id.navigate));
            holder.setBtnFavourite((ImageButton) cardView.findViewById(R.id.bookmark));

            holder.setBusiness(rowItem);

            cardView.setTag(holder);
        } else {
            cardView = (CardView) convertView.findViewById(R.id.card_view);
            holder = (BusinessHolder) cardView.getTag();
        }

        Double avgBusinessRatings = rowItem.getAverageRating();

        // Null and zero both show as no stars; any other value is passed on as a float, and an
        // exception from the rating bar is ignored.
        if ((avgBusinessRatings != null)) {
            try {
                if (avgBusinessRatings == 0) {
                    holder.getRatingBar().setRating(0);
                } else {
                    holder.getRatingBar().setRating(avgBusinessRatings.floatValue());
                }
            } catch (Exception e) {
            }
        } else {
            holder.getRatingBar().setRating(0);
        }

        holder.getTxtDesc().setText(rowItem.getArea() + ", " + rowItem.getCity());
        holder.getTxtTitle().setText(rowItem.getBusinessName());

        // Updated on every bind so a recycled card's holder refers to the row it now shows, which
        // the click handlers read back from the tag.
        holder.setBusiness(rowItem);

        String regExpiry = rowItem.getRegExpiry();
        // Booking is offered only when a registration expiry exists and is not "Free" in any
        // letter case. Hiding the button also clears its listener so a recycled row cannot book
        // the business it showed before.
        if (regExpiry == null || regExpiry.equalsIgnoreCase("Free")) {
            holder.getBtnBookNow().setVisibility(View.GONE);
            holder.getBtnBookNow().setOnClickListener(null);
        } else {
            holder.getBtnBookNow().setVisibility(View.VISIBLE);
            holder.getBtnBookNow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final AppCompatActivity activity = wrActivity.get();
                    if ((activity == null) || (activity.isFinishing())) {
                        return;
                    }
                    mBtnListener.bookService(rowItem);
                }
            });
        }

        if (mFeatureName.equals("Favourites")) {
            holder.getBtnFavourite().setVisibility(View.GONE);
            holder.getBtnFavourite().setOnClickListener(null);

        } else {
            holder.getBtnFavourite().setVisibility(View.VISIBLE);
            holder.getBtnFavourite().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final AppCompatActivity activity = wrActivity.get();
                    if ((activity == null) || (activity.isFinishing())) {
                        return;
                    }
                    mBtnListener.addToFavourites(activity, rowItem);
                }
            });
        }

        holder.getBtnCall().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AppCompatActivity activity = wrActivity.get();
                if ((activity == null) || (activity.isFinishing())) {
                    return;
                }
                // Delegates to the list fragment with the CALL_PHONE permission, a rationale text,
                // the call request code and the "CALL" action, along with the business to call.
                mBtnListener.checkPermissions(activity, Manifest.permission.CALL_PHONE, "call this business now", VehicloAppConstants.CALL_PERMISSION_REQUEST_RESULT, "CALL", rowItem);
            }
        });

        holder.getBtnNavigate().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AppCompatActivity activity = wrActivity.get();
                if ((activity == null) || (activity.isFinishing())) {
                    return;
                }
                mBtnListener.navigateToBusiness(activity, rowItem);
            }
        });

        // Alpha is reset on every bind, so a row is drawn fully opaque whether it is fresh or
        // recycled.
        convertView.setAlpha(1);

        //long click
        cardView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                v.setVisibility(View.VISIBLE);
                // Stores the pressed row's holder in the static field before the context menu
                // opens; returning true consumes the long press so the normal click does not also
                // fire.
                m_ViewHolder = (BusinessHolder) v.getTag();
                v.showContextMenu();
                return true;
            }
        });

        //normal click
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The holder comes from the tag rather than the captured row item, so it reflects
                // the latest bind of this card.
                final BusinessHolder holder = (BusinessHolder) v.getTag();
                v.setVisibility(View.VISIBLE);
                final Business business = holder.getBusiness();

                mHeadView.setVisibility(View.VISIBLE);
                mHeadView.setText(business.getBusinessName());

                v.setVisibility(View.VISIBLE);

                final Fragment fragment = BusinessDetailsFragment.newInstance(mFeatureName, holder);
                // The transaction is posted to a Handler on the current thread, so it runs after
                // this click returns, and the activity check is made again at that time.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final AppCompatActivity activity = wrActivity.get();
                        if ((activity == null) || (activity.isFinishing())) {
                            return;
                        }
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        // Replacing the main container and adding to the back stack under the list
                        // fragment's class name lets Back return to the list.
                        transaction.replace(R.id.main_fragment_container, fragment, "Garage Profile").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(BusinessListFragment.class.getName()).commit();
                    }
                });


            }
        });

        return convertView;
    }


    /**
     * Lowercases the query with the default locale. An empty query restores every business.
     * Otherwise a business is kept when its name followed by its types, joined with commas and
     * lowercased, contains the query: name Quick Fix with types Tyres gives "quick fix,tyres,",
     * which matches "tyre".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        businesslist.clear();
        if (charText.length() == 0) {
            businesslist.addAll(businessArrayList);
        } else {
            for (Business business : businessArrayList) {

                StringBuilder filterText = new StringBuilder(business.getBusinessName())
                        .append(",");

                if (business.getBusinessTypeList() != null) {
                    if (business.getBusinessTypeList().size() > 0) {
                        for(int i = 0 ; i<business.getBusinessTypeList().size() ; i++){
                            filterText.append(business.getBusinessTypeList().get(i).toLowerCase()).append(",");
                        }
                    }
                }
                
                if (filterText.toString().toLowerCase(Locale.getDefault()).contains(charText)) {
                    businesslist.add(business);
                }
            }
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return businesslist.size();

    }

    @Override
    public Business getItem(int position) {
        return businesslist.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a given business's id changes when filtering changes the visible
        // list.
        return position;
    }

    public String getmFeatureName() {
        return mFeatureName;
    }

    public void setmFeatureName(String mFeatureName) {
        this.mFeatureName = mFeatureName;
    }
}
