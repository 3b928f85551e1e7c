/*
 * Builds and runs the app's side navigation drawer: a list of feature entries whose clicks swap
 * the fragment shown in the activity's container. It also sets up a toolbar toggle that opens the
 * drawer and refreshes the signed-in user's name and photo. Entries are appended through
 * addFeatureToMenu, and the click handler maps each one by position and name to a fragment,
 * blocking guests, offline profile access and business-only screens. Each selection first clears
 * the fragment back stack and then adds one new entry, and the fragment_highlight text view is
 * updated to label the screen shown. Login state comes from the AWS Mobile identity manager,
 * fetched once at construction.
 */
package com.tallevel.vehiclo.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.fragments.HomeFragment;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessOfferListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.client.UserProfileFragment;
import com.tallevel.vehiclo.fragments.common.feedback.BusinessFeedbackFragment;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.VehicloUtils;

/**
 * Helper class to manage a navigation drawer within the given activity.
 */
public class NavigationDrawer {

    /**
     * Host activity. Its layout must already contain the fragment_highlight, userName and
     * userImage views, because those views are looked up from it.
     */
    private AppCompatActivity containingActivity;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private int fragmentContainerId;
    private ArrayAdapter<VehicloConfiguration.VehicloFeature> adapter;
    /**
     * Fetched once in the constructor. The click handler asks it for the logged-in user and
     * business on every click instead of caching them here.
     */
    private IdentityManager identityManager = null;
    private ListView drawerItems;
    /**
     * Label above the fragment container. It shows the current screen's title and anchors the
     * snackbars for business-only screens.
     */
    private TextView fragmentHighlighter = null;

    /**
     * Initializes a navigation drawer in the given activity and opens the fragment
     * of the feature selected in it.
     *
     * @param activity            - the activity containing the drawer
     * @param toolbar             - the toolbar in the current activity view
     * @param drawerLayout        - the layout for the drawer content
     * @param drawerItems         - the list view of the drawer items
     * @param fragmentContainerId - the id of the view to use as the container in
     *                            which to attach the selected feature's fragment
     */
    @SuppressWarnings("unchecked")
    public NavigationDrawer(
            final AppCompatActivity activity, Toolbar toolbar, DrawerLayout drawerLayout,
            final ListView drawerItems,
            int fragmentContainerId, final boolean isCreated) {
        containingActivity = activity;
        this.drawerItems = drawerItems;
        identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        // This lookup runs once, so the activity's content view must be set before the drawer is
        // built.
        fragmentHighlighter = (TextView) activity.findViewById(R.id.fragment_highlight);

        // Each row shows its feature's icon and title. A recycled convertView is reused, and a new
        // row is inflated only when the list passes none.
        adapter = new ArrayAdapter<VehicloConfiguration.VehicloFeature>(activity, R.layout.nav_drawer_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().
                            inflate(R.layout.nav_drawer_item, parent, false);
                }

                VehicloConfiguration.VehicloFeature feature = this.getItem(position);

                ImageView drawerItemIcon = (ImageView) convertView.
                        findViewById(R.id.drawer_item_icon);
                drawerItemIcon.setImageResource(feature.iconResId);

                TextView drawerItemTitle = (TextView) convertView.
                        findViewById(R.id.drawer_item_text);
                drawerItemTitle.setText(feature.titleResId);
                return convertView;
            }
        };

        this.drawerItems.setAdapter(adapter);
        this.drawerItems.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment frag = null;
                String sbOptionText = containingActivity.getString(R.string.optionTextOL);
                // Clearing the whole back stack first keeps drawer selections from piling up. Back
                // from a chosen screen leads to what was shown before any drawer navigation, not
                // to an earlier drawer choice.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Read on each click, so a sign-in or sign-out after construction is taken into
                // account.
                User activeUser = identityManager.getmLoggedInUser();
                Business activeBusiness = identityManager.getmBusiness();
                // Position 0 always opens home, whatever feature was added first, and needs no
                // sign-in.
                if(i == 0) {
                    showHome();
                    return;
                }
                else if(activeBusiness == null && activeUser.getEmailId().equals("guest@guest.com"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(containingActivity);
                    builder.setTitle(containingActivity.getString(R.string.app_name))
                            .setMessage(R.string.signin_required)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.ok_string, null)
                            .show();
                    return;
                }

                VehicloConfiguration.VehicloFeature feature = adapter.getItem(i);

                // Dispatch uses the feature's name string, so feature names must match these
                // literals exactly. An unmatched name leaves frag null, and the click only closes
                // the drawer.
                switch(feature.name)
                {
                    case "My Bookings":
                        frag = ServiceBookingListFragment.newInstance(feature.name);
                        break;
                    case "Favourites":
                        frag = BusinessListFragment.newInstance(feature.name);
                        break;

                    // Profile needs a network connection and a logged-in user. Without both, a
                    // snackbar asks the user to go online and the current screen stays.
                    case "Profile":
                        VehicloUtils utils = new VehicloUtils();
                        if(utils.isNetworkConnected(containingActivity) && identityManager != null && identityManager.getmLoggedInUser() != null) {
                            frag = UserProfileFragment.newInstance(feature.name);
                            sbOptionText = containingActivity.getString(R.string.serve_better);
                        }
                        else {
                            Snackbar.make(drawerItems, activity.getString(R.string.go_online), Snackbar.LENGTH_SHORT).show();
                        }
                        break;


                    case "My Business Profile":
                        frag = BusinessProfileFragment.newInstance(feature.name);
                        break;

                    case "My Feedback":
                        // Business-only entries need an active business. Without one, a snackbar
                        // on the highlighter reports that the user is not authorized and no
                        // fragment opens.
                        if(activeBusiness != null)
                        {
                            // The feedback screen gets the business wrapped in a BusinessHolder
                            // under the key CurrBusiness. Only the record is serialized, because
                            // the holder's widget fields are transient.
                            Bundle args = new Bundle();
                            BusinessHolder businessHolder = new BusinessHolder();
                            businessHolder.setBusiness(activeBusiness);
                            args.putSerializable("CurrBusiness", businessHolder);

                            frag = new BusinessFeedbackFragment();
                            frag.setArguments(args);
                            sbOptionText = containingActivity.getString(R.string.title_feedback);
                        }
                        else {
                            Snackbar.make(fragmentHighlighter, containingActivity.getString(R.string.not_authorized_business), Snackbar.LENGTH_LONG).show();
                            }
                        break;

                    case "My Jobs":
                        if(activeBusiness != null)
                        {
                            frag = BusinessJobListFragment.newInstance(feature.name);
                        }
                        else {
                            Snackbar.make(fragmentHighlighter, containingActivity.getString(R.string.not_authorized_business), Snackbar.LENGTH_LONG).show();
                            }
                        break;

                    case "My Offers":
                        if(activeBusiness != null)
                        {
                            frag = BusinessOfferListFragment.newInstance(feature.name);
                            sbOptionText = containingActivity.getString(R.string.title_offers);
                        }
                        else {
                            Snackbar.make(fragmentHighlighter, containingActivity.getString(R.string.not_authorized_business), Snackbar.LENGTH_LONG).show();
                            }
                        break;

                    default:

                }

                // The new fragment is tagged with the feature name and pushed under the activity's
                // class name, so Back undoes just this selection. The highlighter then shows
                // sbOptionText, which stays optionTextOL unless the case picked another string.
                if (frag != null) {
                    containingActivity.getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, frag,
                            feature.name).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(containingActivity.getClass().getName()).commit();
                    fragmentHighlighter.setText(sbOptionText);

                }
                // Runs for every non-guest click past position 0, including clicks that opened
                // nothing.
                closeDrawer();
            }
        });


        this.drawerLayout = drawerLayout;
        this.fragmentContainerId = fragmentContainerId;

        // The app name resource serves as both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(
                activity,                   /* host Activity */
                this.drawerLayout,          /* DrawerLayout object */
                toolbar,                   /* ActionBar icon to replace 'Up' caret */
                R.string.app_name,         /* "open drawer" description */
                R.string.app_name          /* "close drawer" description */
        ) {
            /**
             * Syncs the toggle indicator and refreshes the user's name and image.
             */
            @Override
            public void syncState() {
                // Name and photo are refreshed both on state sync and each time the drawer
                // finishes opening, so a login change appears the next time the drawer is opened.
                super.syncState();
                updateUserName(activity);
                updateUserImage(activity);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateUserName(activity);
                updateUserImage(activity);
            }
        };

        // Set the drawer toggle as the DrawerListener
        this.drawerLayout.addDrawerListener(drawerToggle);

        // The activity must already have a support action bar, for example one installed with
        // setSupportActionBar; otherwise this returns null. The home button is enabled so the
        // toggle icon can open the drawer.
        ActionBar actionBar = containingActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Matches the toggle icon to the drawer's current state and, through the syncState
        // override above, fills in the user's name and photo right away.
        drawerToggle.syncState();
    }

    /**
     * Responsible for updating the user's name based on login.
     *
     * @param activity current Main Activity
     */
    private void updateUserName(AppCompatActivity activity) {
        // Looked up fresh on each call instead of using the stored identityManager field.
        IdentityProvider identityProvider =
                AWSMobileClient.defaultMobileClient()
                        .getIdentityManager().getCurrentIdentityProvider();

        TextView textview = (TextView) activity.findViewById(R.id.userName);
        // With no current identity provider, the default user text is shown.
        if (identityProvider == null) {
            textview.setText(activity.getString(R.string.main_nav_menu_default_user_text));
            return;
        }

        final String userName = identityProvider.getUserName();

        // A null name leaves the text the view already had.
        if (userName != null) {
            textview.setText(userName);
        }
    }

    /**
     * Responsible for loading the User's profile image based on login.
     *
     * @param activity current Main Activity
     */
    private void updateUserImage(AppCompatActivity activity) {
        final IdentityManager identityManager =
                AWSMobileClient.defaultMobileClient()
                        .getIdentityManager();

        IdentityProvider identityProvider =
                identityManager.getCurrentIdentityProvider();

        ImageView userImage = (ImageView) activity.findViewById(R.id.userImage);
        if (identityProvider == null) {
            // On API levels below 22 the placeholder is decoded to a bitmap. From 22 on it is
            // loaded with Activity.getDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                userImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.user));
            } else {
                userImage.setImageDrawable(activity.getDrawable(R.mipmap.user));
            }
            return;
        }

        final Bitmap userImageBitmap =
                identityManager.getUserImage();

        // If the manager returns no bitmap, the view keeps its previous image.
        if (userImageBitmap != null) {
            userImage.setImageBitmap(userImageBitmap);
            return;
        }
    }

    /**
     * Shows the home fragment and closes the drawer.
     */
    public void showHome() {
        // Unlike drawer selections, home is not added to the back stack. The highlighter text and
        // the action bar title are reset to their defaults.
        HomeFragment homeFrag = new HomeFragment();
        containingActivity.getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, homeFrag,
                HomeFragment.class.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        fragmentHighlighter.setText(containingActivity.getString(R.string.optionTextOL));
        containingActivity.getSupportActionBar().setTitle(R.string.app_name);
        closeDrawer();
    }

    /**
     * Adds a feature to the navigation drawer.
     *
     * @param feature - the feature to add to the menu
     */
    public void addFeatureToMenu(VehicloConfiguration.VehicloFeature feature) {
        // Features appear in the order they are added. The first one added sits at position 0,
        // which the click handler always routes to home.
        adapter.add(feature);
        adapter.notifyDataSetChanged();
    }

    /**
     * Close the navigation drawer.
     */
    public void closeDrawer() {
        // Closes every open drawer, not only the start-side drawer that isDrawerOpen checks.
        drawerLayout.closeDrawers();
    }

    /**
     * Determine if the drawer is open.
     *
     * @return true if the drawer is open
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }
}
