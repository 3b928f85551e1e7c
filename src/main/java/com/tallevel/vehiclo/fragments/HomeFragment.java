/*
 * Shows the app's feature list and, when an entry is tapped, swaps in the matching screen
 * according to the signed-in identity. onViewCreated fills a FeatureListAdapter from
 * VehicloConfiguration.getFeatureList, attaches it to the list and sets a heading view that lives
 * in the host activity. The click listener asks the AWSMobileClient identity manager for the
 * current provider and user state. It then shows a sign-in dialog, a client screen or a business
 * screen, replaces main_fragment_container with that screen and updates the heading and the action
 * bar title.
 */
package com.tallevel.vehiclo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobile.user.IdentityProvider;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessOfferListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.fragments.client.UserOfferListFragment;
import com.tallevel.vehiclo.fragments.common.feedback.BusinessFeedbackFragment;
import com.tallevel.vehiclo.models.BusinessHolder;

public class HomeFragment extends VehicloFragmentBase {

    /**
     * Holds the three child views of one row, stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private static final class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
    }


    /**
     * Adapter over feature entries that draws each one as an icon, a title and a subtitle, all
     * taken from resource ids the feature carries.
     */
    private static final class FeatureListAdapter extends ArrayAdapter<VehicloConfiguration.VehicloFeature> {

        // The layout inflater used to inflate views.
        private LayoutInflater inflater;

        public FeatureListAdapter(Context context) {
            super(context, R.layout.list_item_icon_text_with_subtitle);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final View view;
            final ViewHolder viewHolder;

            // A non-null convertView was built by this adapter earlier and already carries a
            // ViewHolder tag; the cast relies on that.
            if (convertView != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.list_item_icon_text_with_subtitle, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconImageView = (ImageView) view.findViewById(R.id.list_item_icon);
                viewHolder.titleTextView = (TextView) view.findViewById(R.id.list_item_title);
                viewHolder.subtitleTextView = (TextView) view.findViewById(R.id.list_item_subtitle);
                view.setTag(viewHolder);
            }

            final VehicloConfiguration.VehicloFeature item = getItem(position);
            // The feature fields are resource ids, so these calls resolve the image and the
            // strings by id.
            viewHolder.iconImageView.setImageResource(item.iconResId);
            viewHolder.titleTextView.setText(item.titleResId);
            viewHolder.subtitleTextView.setText(item.subtitleResId);
            return view;
        }
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FeatureListAdapter adapter = new FeatureListAdapter(getActivity());
        adapter.addAll(VehicloConfiguration.getFeatureList(getContext()));

        final ListView featuresListView = (ListView) view.findViewById(android.R.id.list);
        // The heading is looked up in the activity, not in this fragment's view. The host layout
        // must therefore contain fragment_highlight, or the setText below throws a
        // NullPointerException.
        final TextView headView = (TextView) getActivity().findViewById(R.id.fragment_highlight);
        headView.setText(getString(R.string.optionTextOL));
        featuresListView.setAdapter(adapter);
        featuresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View clickedView, int position, long id) {
                final VehicloConfiguration.VehicloFeature feature = adapter.getItem(position);
                final AppCompatActivity activity = (AppCompatActivity)getActivity();
                // getActivity returns null once the fragment is detached; in that case the tap is
                // ignored.
                if (activity != null) {

                    IdentityManager identityManager = AWSMobileClient.defaultMobileClient()
                            .getIdentityManager();
                    Fragment fragment = null;
                    String titleStr = "";

                    // There are three outcomes. No provider and not a user gives the sign-in
                    // dialog. No provider (which then means a user), or a provider together with a
                    // user, gives the client section. A provider with isUser false gives the
                    // business section.
                    IdentityProvider identityProvider = identityManager.getCurrentIdentityProvider();
                    if(identityProvider==null && !AWSMobileClient.defaultMobileClient().getIdentityManager().isUser()){
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.app_name))
                                .setMessage(R.string.signin_required)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.ok_string, null).show();
                        return;
                    }
                    else if (identityProvider==null || AWSMobileClient.defaultMobileClient().getIdentityManager().isUser()) {
                        //Client Section
                        switch (feature.name) {
                            case "Offers":
                                fragment = UserOfferListFragment.newInstance(feature.name);
                                titleStr = getString(R.string.title_user_offers);
                                break;
                            default:
                                fragment = BusinessListFragment.newInstance(feature.name);
                                titleStr = getString(R.string.optionTextOL);
                                break;
                        }
                        // Both switch branches assign a fragment, so this holds here. The
                        // transaction is added to the back stack under the activity's class name,
                        // so Back returns to this list.
                        if (fragment != null) {
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.main_fragment_container, fragment, feature.name)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .addToBackStack(activity.getClass().getName())
                                    .commit();
                        }
                        headView.setText(titleStr);
                    } else {
                        // Business Section
                        Business business = identityManager.getmBusiness();
                        // When no business is tied to the identity, the user sees a not-authorised
                        // Snackbar and no screen is replaced.
                        if(business != null){
                            titleStr = getString(R.string.optionTextOL);
                            switch (feature.name) {
                                case "My Business Profile":
                                    fragment = BusinessProfileFragment.newInstance(feature.name);
                                    titleStr = business.getBusinessName();
                                    break;
                                // "My Jobs" keeps the default heading optionTextOL that was set
                                // above.
                                case "My Jobs":
                                    fragment = BusinessJobListFragment.newInstance(feature.name);
                                    break;
                                case "My Offers":
                                    fragment = BusinessOfferListFragment.newInstance(feature.name);
                                    titleStr = getString(R.string.title_offers);
                                    break;
                                case "My Feedback":
                                    // Passes the current business to the feedback screen as a
                                    // serializable BusinessHolder stored under the key
                                    // "CurrBusiness".
                                    Bundle extras = new Bundle();
                                    BusinessHolder currBusiness = new BusinessHolder();
                                    currBusiness.setBusiness(business);
                                    extras.putSerializable("CurrBusiness", currBusiness);
                                    fragment = new BusinessFeedbackFragment();
                                    fragment.setArguments(extras);
                                    titleStr = getString(R.string.title_feedback);
                                    break;
                                // An unknown name leaves fragment null, so no screen is replaced
                                // and the heading stays unchanged.
                                default:
                                    break;
                            }
                            if (fragment != null) {
                                // Unlike the client branch, this transaction is not added to the
                                // back stack.
                                activity.getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.main_fragment_container, fragment, feature.name)
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                        .commit();
                                headView.setText(titleStr);
                            }
                        } else{
                            Snackbar.make(headView, getString(R.string.not_authorized_business), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    // Runs for both sections, even when the business branch showed a Snackbar or
                    // chose no fragment, so the action bar always takes the tapped feature's
                    // title.
                    final ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(feature.titleResId);
                    }
                }
            }
        });
    }
}
