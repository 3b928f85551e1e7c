/*
 * Backs a searchable list of offer cards. Two lists are kept: offerList is what is shown and
 * counted, and offerArrayList is the full set that filter rebuilds offerList from. setOfferList
 * updates both, and filter narrows offerList by a lowercase text match, then redraws. A long press
 * on a card stores its holder in a static field and opens the context menu, so menu handling code
 * can read the chosen offer through getmViewHolder.
 */
package com.tallevel.vehiclo.adapters.common.offers;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Offers;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.models.OfferHolder;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OffersListViewAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every instance of this adapter and holds whichever card was last
     * long-pressed.
     */
    private static OfferHolder m_ViewHolder;
    private Context m_Context = null;
    private List<Offers> offerList = null;
    /**
     * Master copy that filter searches. It starts as a copy of the constructor's list and is
     * changed only by setOfferList.
     */
    private ArrayList<Offers> offerArrayList;
    private TextView mHeadView;
    private AppCompatActivity activity;
    private String mFeatureName;
    private LayoutInflater mInflater;

    private CardView cardView;

    public OffersListViewAdapter(Context context, List<Offers> offerList, AppCompatActivity activity, String FeatureName, TextView headView) {
        m_Context = context;
        // The caller's list itself is kept, so filter clears and refills that same list object.
        this.offerList = offerList;
        mInflater = LayoutInflater.from(m_Context);
        this.offerArrayList = new ArrayList<Offers>();
        this.offerArrayList.addAll(offerList);
        this.activity = activity;
        this.mFeatureName = FeatureName;
        mHeadView = headView;
    }

    public static OfferHolder getmViewHolder() {
        return m_ViewHolder;
    }

    /**
     * With refreshAll, the master copy is replaced by the new list. Otherwise only offers not
     * already present, judged by contains and so by equals, are appended. For example, a master of
     * [A, B] and a new list of [B, C] gives [A, B, C]. Either way the shown list becomes the new
     * list.
     */
    public void setOfferList(List<Offers> offerList, boolean refreshAll) {
        this.offerList = offerList;

        if (refreshAll) {
            offerArrayList.clear(); //clear the array list to add all offers at once.
            offerArrayList.addAll(this.offerList);
        } else {
            for (Offers offer : this.offerList) {
                if (!offerArrayList.contains(offer)) {
                    offerArrayList.add(offer);
                }
            }
        }
    }

    public int getCount() {
        // Counts the shown, possibly filtered, list and not the master copy.
        return offerList.size();
    }

    public Offers getItem(int position) {
        return offerList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        Offers offer = getItem(position);
        final VehicloUtils utils = new VehicloUtils();
        final OfferHolder holder;
        // The holder is stored on the CardView's tag instead of the row's tag, so recycled rows
        // read it back from the card.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_offer_row, null);

            cardView = (CardView) convertView.findViewById(R.id.offerCard);

            holder = new OfferHolder();
            holder.setOfferTitle((TextView) convertView.findViewById(R.id.offerTitle));
            holder.setOfferValid((TextView) convertView.findViewById(R.id.offerValid));
            holder.setOfferDesc((TextView) convertView.findViewById(R.id.offerDescription));
            holder.setBusinessName((TextView) convertView.findViewById(R.id.businessName));
            holder.setOfferStatus((TextView) convertView.findViewById(R.id.offerStatus));
            // Set again further down as well, because a recycled holder still points at the offer
            // it showed before.
            holder.setOffer(offer);
            cardView.setTag(holder);

        } else {

            cardView = (CardView) convertView.findViewById(R.id.offerCard);
            holder = (OfferHolder) cardView.getTag();
        }

        holder.getOfferTitle().setText(offer.getOfferTitle());
        // The validity line is the localized "valid till" label, a colon, then the date text from
        // VehicloUtils.
        holder.getOfferValid().setText(activity.getString(R.string.offer_valid_till) + ": " + utils.getDateInString(offer.getValidDate(), false));
        holder.getOfferDesc().setText(offer.getOfferDesc());
        holder.getBusinessName().setText(offer.getBusinessName()+ "; " + offer.getArea());
        // Status is shown only for the "My Offers" feature. A null feature name would throw here.
        if (mFeatureName.equals("My Offers")) {
            holder.getOfferStatus().setText(offer.getStatus());
            holder.getOfferStatus().setVisibility(View.VISIBLE);
        } else {
            holder.getOfferStatus().setVisibility(View.GONE);
        }
        holder.setOffer(offer);

        // Resets alpha on every bind, so a recycled row never keeps an opacity set elsewhere.
        convertView.setAlpha(1);

        // New listeners are attached on each bind and replace those from the row's earlier
        // position.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferHolder cVH = (OfferHolder) v.getTag();
                v.setVisibility(View.VISIBLE);
            }
        });

        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setVisibility(View.VISIBLE);
                // Records the pressed card's holder before opening the menu, so menu handlers can
                // get it through getmViewHolder. Returning true consumes the long press.
                m_ViewHolder = (OfferHolder) v.getTag();
                v.showContextMenu();
                return true;
            }
        });

        return convertView;
    }

    // Filter the offers by the given text
    public void filter(String charText) {
        // Lowercasing both the query and the offer text with the default locale makes the match
        // case-insensitive.
        charText = charText.toLowerCase(Locale.getDefault());
        offerList.clear();
        // An empty query restores every offer from the master copy.
        if (charText.length() == 0) {
            offerList.addAll(offerArrayList);
        } else {
            for (Offers offer : offerArrayList) {
                // Area and city are joined with no separator, so an area of "Park" and a city of
                // "Town" give "ParkTown", and a query such as "kto" also matches.
                String offerDetails = offer.getOfferTitle()
                        + "," + offer.getOfferDesc() + ","
                        + offer.getArea() + offer.getCity() + ","
                        + offer.getBusinessName();
                if (offerDetails.toLowerCase(Locale.getDefault()).contains(charText)) {
                    offerList.add(offer);
                }
            }
        }
        // Redraws the list from the rebuilt offerList.
        notifyDataSetChanged();
    }
}
