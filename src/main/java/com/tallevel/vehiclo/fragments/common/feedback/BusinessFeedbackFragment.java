/*
 * Shows the feedback list for the business passed in the "CurrBusiness" argument. Signed-in users
 * get a header with their stats and an editable rating bar. Changing that bar opens
 * FeedbackDialogFragment, which calls setModifiedFeedback when it closes; on submit the fragment
 * fills a Feedback and writes it with FeedbackUpdater. Other identities get a display-only
 * business header. Items come from FeedbackRetriever in the background, unless the static
 * VehicloUtils.CURR_FEEDBACK already holds a list; setDataList shows the list and keeps it in that
 * field. mThisActivity must be set by onAttach or onShowedFragment before onViewCreated runs,
 * since the header inflation and network check use it.
 */
package com.tallevel.vehiclo.fragments.common.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.common.ReplyActivity;
import com.tallevel.vehiclo.adapters.common.feedback.FeedbackListAdapter;
import com.tallevel.vehiclo.fragments.common.IShowedFragment;
import com.tallevel.vehiclo.models.BusinessHolder;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BusinessFeedbackFragment extends Fragment implements
                                               FeedbackDialogFragment.SharedRatingValueListener,
                                               IShowedFragment
{
    /**
     * Rows behind the list, filled by FeedbackRetriever or taken from VehicloUtils.CURR_FEEDBACK.
     * Row i of this list is list position i + 1, because a header takes position 0.
     */
    private ArrayList<Feedback> m_rowItems                  = null;
    private FeedbackListAdapter m_adapter                   = null;
    /**
     * Reference to this fragment that onCreateView sets, so the rating bar listener can make it
     * the dialog's target fragment.
     */
    private FeedbackRetriever   mFeedbackRetriever          = null;
    private BusinessFeedbackFragment feedbackFragment       = null;
    private IdentityManager         mIdentityManager        = null;
    private AppCompatActivity       mThisActivity           = null;
    /**
     * The signed-in user's own feedback, found when the first loaded item is theirs. While it is
     * null, the next submit creates a new record instead of updating one.
     */
    private Feedback                mUpdatedFeedback        = null;
    private boolean                 isRatingModifiedOnDismiss = false;
    /**
     * Last rating loaded or submitted. The dialog gets it as "prevRatingValue" so that closing
     * without submitting puts the bar back to it.
     */
    private Float                   prevRating                = 0.0f;
    private ListView                mListView                 = null;
    /**
     * Business key read by FeedbackUpdater when it writes a record.
     */
    private Long                    mBusinessHashKey         = null;
    /**
     * Hash key of the user's existing feedback. It is copied onto a submitted record so the write
     * targets that same record.
     */
    private String                  originalFeedbackId       = null;
    private String                  mBusinessName            = null;
    private String                  mBusinessId              = null;
    private RatingBar               mRatingBar               = null;
    private RatingBar               mAverageBusinessRatingBar= null;
    private RatingBar               mUserAverageRatingBar    = null;
    private TextView                mUserTotalRatingTextView = null;
    private TextView                mUserAverageRatingTextView = null;
    private TextView                mBusinessTotalRatingTextView = null;

    /**
     * Merges args into the fragment's arguments rather than replacing them. A fragment with no
     * arguments yet takes the bundle itself.
     */
    private static void initFrag(Fragment fragment, Bundle args)
    {
        if(fragment.getArguments() == null)
        {
            fragment.setArguments(args);
        }
        else
        {
            fragment.getArguments().putAll(args);
        }
    }

    /**
     * Callback from FeedbackDialogFragment.onDismiss. On submit it keeps the new rating and starts
     * a write. Otherwise it puts back the rating the dialog reports without firing the listener.
     * Example: the bar shows 4.0 and the user drags to 2.0, so the dialog opens with 2.0 and 4.0;
     * cancelling calls this with 4.0 and false, and the bar returns to 4.0.
     */
    @Override
    public void setModifiedFeedback( float rating, String subjectText, String comment, boolean isSubmitButtonPressed )
    {
        if(mRatingBar != null)
        {
            if ( isSubmitButtonPressed )
            {
                // setRating fires the bar listener. The flag makes that listener consume the
                // change instead of opening the dialog again. The setRatingModifiedOnDismiss( false )
                // call below clears the flag in case the listener did not run.
                setRatingModifiedOnDismiss( true );
                mRatingBar.setRating( rating );
                prevRating = rating;
                setRatingModifiedOnDismiss( false );

                // Passed on as text, "true" only when no feedback of this user was loaded, so
                // addFeedbackObjects can tell a create from an update.
                String isNewFeedback = "false";
                if ( null == mUpdatedFeedback )
                {
                    isNewFeedback   = "true";
                    mUpdatedFeedback = new Feedback();
                }
                // The rating is stored as text, e.g. 3.5f becomes "3.5".
                String ratingText = "" + rating;
                User user = mIdentityManager.getmLoggedInUser();

                mUpdatedFeedback.setRating( ratingText );
                mUpdatedFeedback.setBodyText( comment );
                mUpdatedFeedback.setSubjectTitle( subjectText );
                mUpdatedFeedback.setBusinessId( mBusinessId );
                mUpdatedFeedback.setUserId( user.getEmailId() );
                // An empty or null display name is not written, so the record keeps any name it
                // already had.
                if ( null != user.getDisplayName() && user.getDisplayName().length() > 0 )
                {
                    mUpdatedFeedback.setUserDisplayName( user.getDisplayName() );
                }

                if ( null != originalFeedbackId )
                {
                    mUpdatedFeedback.setFeedbackHashkey( originalFeedbackId );
                }

                // The write is asynchronous; the adapter is refreshed at once, before the write
                // finishes.
                new FeedbackUpdater( mUpdatedFeedback, isNewFeedback ).execute();
                m_adapter.notifyDataSetChanged();
            }
            else
            {
                // The listener is detached so that setRating does not open the dialog again, then
                // reattached.
                mRatingBar.setOnRatingBarChangeListener( null );
                mRatingBar.setRating( rating );
                mRatingBar.setOnRatingBarChangeListener( getRatingBarListener() );
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_business_feedback,
                                     container,
                                     false);
        feedbackFragment = this;
        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        mIdentityManager = AWSMobileClient.defaultMobileClient()
                                          .getIdentityManager();
        mListView = (ListView)view.findViewById( R.id.businessFeedbackListView );
        // The adapter starts with an empty list; setDataList later swaps in the loaded rows.
        m_adapter = new FeedbackListAdapter( mThisActivity, new ArrayList<Feedback>() );
        mListView.setAdapter(m_adapter);

        registerClickCallback();
        Bundle extras = getArguments();
        int rateCount = 0;
        String avgRating = null;
        if ( null != extras )
        {
            new VehicloUtils();
            // Expects a BusinessHolder under "CurrBusiness". The average rating becomes text, and
            // text containing "yet" (any case) is treated as no rating below.
            BusinessHolder currBusinessHolder = (BusinessHolder)extras.
                                                getSerializable("CurrBusiness");
            Business currBusiness = currBusinessHolder.getBusiness();

            mBusinessId = currBusiness.getObjectID();
            mBusinessName  = currBusiness.getBusinessName();
            rateCount      = currBusiness.getRatingCount();
            avgRating      = "" + currBusiness.getAverageRating();
            mBusinessHashKey = currBusiness.getBusinessHashkey();
            // Signed-in users see their own header with an editable bar; other identities fall to
            // the business header branch.
            if ( mIdentityManager.isUser() )
            {
                View headerView = mThisActivity.getLayoutInflater()
                                     .inflate( R.layout.feedback_user_view_header, null );
                // isSelectable false keeps the header out of clicks, and it shifts every row down
                // one position.
                mListView.addHeaderView( headerView, null, false );
                mUserAverageRatingTextView =
                (TextView)headerView.findViewById( R.id.averageUserRatingTV );
                String userName = mIdentityManager.getUserName();
                TextView userNameTV = (TextView) headerView.findViewById( R.id.userName );
                userNameTV.setText( userName );
                mUserAverageRatingBar = (RatingBar )
                                           headerView.findViewById( R.id.averageUserRatingBar );
                // Exceptions from Float.valueOf are ignored, so the text view still shows the
                // average even if the bar cannot.
                if ( null != avgRating && !(avgRating.toLowerCase().contains( "yet" )))
                {
                    mUserAverageRatingTextView.setText( avgRating );
                    try
                    {
                        mUserAverageRatingBar.setRating( Float.valueOf( avgRating ) );
                    }
                    catch ( Exception ex )
                    {
                    }
                }
                mUserTotalRatingTextView   =
                    (TextView) headerView.findViewById( R.id.totalUserRatingCount );

                mUserTotalRatingTextView.setText( "" + rateCount );

                // mRatingBar is set only in this branch. In the business view it stays null, and
                // setModifiedFeedback then does nothing.
                mRatingBar = (RatingBar) headerView.findViewById( R.id.ratingBarMain );
                mRatingBar.setOnRatingBarChangeListener( getRatingBarListener() );

                User loggedInUser  = mIdentityManager.getmLoggedInUser();
                String     userId      = loggedInUser.getEmailId();

                // A cached list is shown as is, with no network fetch.
                if(VehicloUtils.CURR_FEEDBACK != null)
                {
                    setDataList(userId);
                }
                else
                {
                    // Offline, the user only gets a toast and the list stays empty.
                    if ( VehicloUtils.isNetworkConnected( mThisActivity ) )
                    {
                        mFeedbackRetriever = new FeedbackRetriever(mBusinessId, userId);

                        mFeedbackRetriever.execute();
                    }
                    else
                    {
                        Toast.makeText( getContext(), R.string.offline_feedback_not_available,
                                        Toast.LENGTH_LONG )
                             .show();
                    }
                }
            }
            else if ( !mIdentityManager.isUser() )
            {
                // The business view queries feedback with the business id in the user id slot.
                String     userId = mBusinessId;

                View       headerView =
                       mThisActivity.getLayoutInflater()
                                    .inflate( R.layout.feedback_business_view_header, null );
                mListView.addHeaderView(headerView, null, false);

                mAverageBusinessRatingBar = (RatingBar) headerView
                                                  .findViewById(R.id.businessRatingBar);
                // Consuming every touch keeps the business average bar display-only.
                mAverageBusinessRatingBar.setOnTouchListener
                (
                    new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            return true;
                        }
                    }
                );
                mAverageBusinessRatingBar.setOnClickListener( null );

                mBusinessTotalRatingTextView =
                    (TextView) headerView.findViewById(R.id.tvBusinessTotalRatingCount);

                // The total count is appended only when the average is a real value, so both stay
                // blank together.
                if ( null != avgRating && !(avgRating.toLowerCase().contains( "yet" )) )
                {
                    mAverageBusinessRatingBar.setRating( Float.parseFloat( avgRating ) );
                    mBusinessTotalRatingTextView.append( "" + rateCount );
                }
                if ( VehicloUtils.isNetworkConnected( mThisActivity ) )
                {
                    mFeedbackRetriever = new FeedbackRetriever(mBusinessId, userId);

                    mFeedbackRetriever.execute();
                }
                else
                {
                    Toast.makeText( getContext(), R.string.offline_feedback_not_available,
                                    Toast.LENGTH_LONG )
                         .show();
                }
            }
        }
    }

    /**
     * Returns a new listener on each call; callers reattach one after setting the rating in code.
     * There are three cases: the guest account gets a sign-in alert, a pending flag is consumed
     * once, and any other change opens the dialog.
     */
    private RatingBar.OnRatingBarChangeListener getRatingBarListener()
    {
        return
        new RatingBar.OnRatingBarChangeListener()
        {

            @Override
            public void onRatingChanged( RatingBar ratingBar, float rating, boolean fromUser )
            {
                User   loggedInUser  = mIdentityManager.getmLoggedInUser();
                String userId        = loggedInUser.getEmailId();

                // The guest account is recognised by its fixed email id; it can move the bar, but
                // no dialog opens.
                if ( userId.equals( "guest@guest.com" ) )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                    builder.setTitle( getActivity().getString( R.string.app_name ) );
                    builder.setMessage( R.string.signin_required );
                    builder.setIcon( android.R.drawable.ic_dialog_alert );
                    builder.setPositiveButton( R.string.ok_string, null );
                    builder.show();
                }
                else if ( isRatingModifiedOnDismiss() )
                {
                    // Clearing the flag here lets the next user change open the dialog again.
                    setRatingModifiedOnDismiss( false );
                }
                else
                {
// Create and show the dialog.
                    FeedbackDialogFragment newFragment = new FeedbackDialogFragment();
                    Fragment       fragment    = newFragment;
                    // The dialog casts its target fragment to SharedRatingValueListener and
                    // reports back through it.
                    fragment.setTargetFragment( feedbackFragment, 0 );
                    Bundle args = new Bundle();
                    // The new rating and the rating to restore on cancel go to the dialog as
                    // arguments.
                    args.putFloat( "ratingValue", rating );
                    args.putFloat( "prevRatingValue", prevRating );
                    BusinessFeedbackFragment.initFrag( fragment, args );
                    newFragment.show( getFragmentManager(), "Feedback" );
                }
            }
        };
    }

    /**
     * Opens ReplyActivity for the clicked feedback. It passes the feedback key, the business name,
     * the creation time and a default reply text built from the rating, subject and body.
     */
    private void registerClickCallback()
    {
        mListView.setOnItemClickListener
        (
            new AdapterView.OnItemClickListener()
            {
             @Override
             public void onItemClick( AdapterView<?> parent, View view, int position, long id )
             {
                 Bundle         extras  = new Bundle();
                 // Position 0 is the list header.
                 Feedback currFeedback = m_rowItems.get( position - 1 );
                 String   createdAt    = currFeedback.getCreatedAt();

                 VehicloUtils   utils  = new VehicloUtils();
                 String      modifiedAt = utils .getFormattedDate( createdAt );
                 // The reply text is the initial response string and the rating, then the subject
                 // and the body, each after a blank line; null parts are left out. Example: rating
                 // "4.0", subject "Good", body "Fast" gives the prefix then "4.0\n\nGood\n\nFast".
                 StringBuilder   replyStringBuilder = new StringBuilder( getString( R.string.inital_response ) );

                 replyStringBuilder.append( currFeedback.getRating() );
                 replyStringBuilder.append( "\n" );
                 if ( null != currFeedback.getSubjectTitle() )
                 {
                     replyStringBuilder.append( "\n" );
                     replyStringBuilder.append( currFeedback.getSubjectTitle() );
                     replyStringBuilder.append( "\n" );
                 }
                 if ( null != currFeedback.getBodyText() )
                 {
                     replyStringBuilder.append( "\n" );
                     replyStringBuilder.append( currFeedback.getBodyText() );
                 }

                 String replyString = replyStringBuilder.toString();

                 extras.putString( "feedbackID", currFeedback.getFeedbackHashkey() );
                 extras.putString( "defaultUserReply", replyString );
                 extras.putString( "businessName", mBusinessName );
                 extras.putString( "defaultUserReplyCreatedAt", currFeedback.getCreatedAt() );

                 User loggedInUser  = mIdentityManager.getmLoggedInUser();
                 // Chat is enabled when nobody is logged in or when the viewer wrote this
                 // feedback.
                 boolean              showChat = ((null == loggedInUser)
                                                  || (loggedInUser.getEmailId()
                                                                  .equals( currFeedback.getUserId() )));
                 extras.putBoolean( "chatEnabled", showChat );

                 Intent intent = new Intent( mThisActivity, ReplyActivity.class );
                 intent.putExtras( extras );
                 startActivity(intent);
             }
            }
        );
    }

    /**
     * Only an AppCompatActivity host is kept. Otherwise mThisActivity stays null unless
     * onShowedFragment supplies it.
     */
    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        if (context instanceof AppCompatActivity)
        {
            mThisActivity = (AppCompatActivity) context;
        }
    }

    /**
     * Loads feedback off the UI thread into a fresh m_rowItems. If the first item was written by
     * mUserId, it becomes the user's editable feedback, with prevRating and originalFeedbackId
     * taken from it. onPostExecute then shows the rows with setDataList.
     */
    public class FeedbackRetriever extends AsyncTask<String, Void, Void>
    {
        private String   mBusinessId      = null;
        private String   mUserId         = null;

        public FeedbackRetriever(String businessId, String userId)
        {
            this.mBusinessId = businessId;
            this.mUserId    = userId;
        }

        @Override
        protected Void doInBackground(String ...strings )
        {
            m_rowItems = new ArrayList<Feedback>();
            Collection<Feedback>  currItems    =  findSelectedFeedback( mBusinessId, mUserId );
            m_rowItems.addAll( currItems );

            if ( null != m_rowItems && m_rowItems.size() > 0 )
            {
                Feedback feedback = m_rowItems.get( 0 );
                if( null != feedback )
                {
                    String feedbackUserId = feedback.getUserId();
                    // Only the first item is checked, so the user's own feedback is recognised
                    // only at index 0.
                    if ( feedbackUserId.equals( mUserId ) )
                    {
                        mUpdatedFeedback = feedback;
                        // getRating must hold a number such as "4.0"; other text makes parseFloat
                        // throw.
                        prevRating       = Float.parseFloat( feedback.getRating() );
                        originalFeedbackId = feedback.getFeedbackHashkey();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog( this, mThisActivity, true );
        }

        @Override
        protected void onPostExecute( Void result )
        {
            setDataList( mUserId );
            ProgressSpinner.dismissProgressDialog();
        }
    }

    /**
     * Copies the lookup result into a new list, and a null result becomes an empty collection.
     * Callers therefore never get null.
     */
    private Collection<Feedback> findSelectedFeedback( String businessId, String userId )
    {
        Collection<Feedback> feedbackItems = new ArrayList<Feedback>();
        VehicloUtils vUtils = new VehicloUtils();
        List<Feedback> currItems = vUtils.getFeedbackObjects( businessId, userId );
        if ( null != currItems )
        {
            feedbackItems.addAll( currItems );
        }
        return feedbackItems;
    }

    /**
     * Runs the feedback query again when scrolling reaches the end, then rebinds m_rowItems and
     * keeps the scroll position.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void>
    {
        private String mUserId = null;
        public LoadMoreDataTask(String userId)
        {
            mUserId = userId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            ProgressSpinner.showProgressDialog( this, mThisActivity, true );
        }

        @Override
        protected Void doInBackground( Void ...voids )
        {
            findSelectedFeedback( mBusinessId, mUserId );
            return null;
        }

        @Override
        protected void onPostExecute( Void result )
        {
            // The position is read before setAdapter, which resets the list to the top, so
            // setSelectionFromTop can return to it.
            int position = mListView.getLastVisiblePosition();

            // Nothing is rebound when the rows are empty or the fragment has no context.
            if ( null != m_rowItems && m_rowItems.size() != 0 && null != getContext() )
            {
                m_adapter.setmFeedBackList( m_rowItems );
                mListView.setAdapter( m_adapter );
                mListView.setSelectionFromTop( position, 0 );
            }
            ProgressSpinner.dismissProgressDialog();
        }
    }

    /**
     * The static cache wins over m_rowItems. An empty result shows an empty list and clears the
     * cache; a non-empty one is cached and shown, the user's own rating goes onto the bar
     * silently, and scrolling to the end loads more. userId is kept for LoadMoreDataTask.
     */
    public void setDataList( final String userId )
    {
        if ( null != VehicloUtils.CURR_FEEDBACK )
        {
            m_rowItems = VehicloUtils.CURR_FEEDBACK;
        }

        if ( null == m_rowItems || m_rowItems.size() == 0 )
        {
            m_adapter.setmFeedBackList( new ArrayList<Feedback>() );
            mListView.setAdapter( m_adapter );
            VehicloUtils.CURR_FEEDBACK = null;
        }
        if( null != m_rowItems && m_rowItems.size() != 0 )
        {
            VehicloUtils.CURR_FEEDBACK = m_rowItems;
            m_adapter.setmFeedBackList( m_rowItems );
            mListView.setAdapter( m_adapter );
            // Only signed-in users with a stored rating get it put on the bar, with the listener
            // detached so no dialog opens.
            if ( mIdentityManager.isUser() && null != mUpdatedFeedback
                    && null != mUpdatedFeedback.getRating()
                    && mUpdatedFeedback.getRating().length() > 0 )
            {
                mRatingBar.setOnRatingBarChangeListener( null );
                mRatingBar.setRating( Float.parseFloat(mUpdatedFeedback.getRating()) );
                mRatingBar.setOnRatingBarChangeListener( getRatingBarListener() );
            }
            mListView.setOnScrollListener
                    (
                            new AbsListView.OnScrollListener()
                            {
                                @Override
                                public void onScrollStateChanged( AbsListView view, int scrollState )
                                {
                                    // Load more once scrolling stops at the last item.
                                    final int lastItem =
                                            mListView.getCount() - 1;
                                    // getCount includes the header. Example: a header and 5 rows
                                    // give a count of 6 and lastItem 5, so stopping with position
                                    // 5 visible starts a load.
                                    if (scrollState == SCROLL_STATE_IDLE)
                                    {
                                        if (mListView.getLastVisiblePosition() >= lastItem)
                                        {
                                            new LoadMoreDataTask( userId ).execute();
                                        }
                                    }
                                }

                                @Override
                                public void onScroll( AbsListView view,
                                                      int firstVisibleItem,
                                                      int visibleItemCount,
                                                      int totalItemCount ) { }
                            }
                    );
        }
    }

    /**
     * Supplies the host activity when the fragment is shown, and so covers hosts that onAttach
     * skipped.
     */
    @Override
    public void onShowedFragment( Bundle args, AppCompatActivity activity )
    {
        mThisActivity = activity;
    }

    /**
     * Writes one feedback record in the background. mBusinessHashKey is read when the task runs,
     * not when it is created. A write that fails is told to the user.
     */
    public class FeedbackUpdater extends AsyncTask<Void, Void, Boolean>
    {
        private Feedback mFeedback = null;
        /**
         * "true" or "false" as text, passed through to addFeedbackObjects.
         */
        private String   mIsNew    = "false";

        public FeedbackUpdater(Feedback feedback, String isNew)
        {
            this.mFeedback = feedback;
            this.mIsNew    = isNew;
        }

        @Override
        protected Boolean doInBackground(Void ...voids)
        {
            // With no feedback the task returns null, which onPostExecute does not report as a
            // failure.
            if(null != mFeedback)
            {
                VehicloUtils vUtil = new VehicloUtils();
                return vUtil.addFeedbackObjects(mFeedback, mBusinessHashKey, mIsNew);
            }
            return null;
        }

        @Override
        protected void onPostExecute( Boolean saved )
        {
            // Only an explicit false result shows the error; null and true are silent.
            if ( Boolean.FALSE.equals( saved ) )
            {
                Toast.makeText( mThisActivity, R.string.message_unable_to_update, Toast.LENGTH_LONG )
                     .show();
            }
        }
    }

    /**
     * Clears this fragment's own target fragment when its state is saved.
     */
    @Override
    public void onSaveInstanceState( Bundle state )
    {
        setTargetFragment(null, -1);
    }

    /**
     * True only between setRatingModifiedOnDismiss(true) and the next listener call, or the
     * clearing call in setModifiedFeedback.
     */
    public boolean isRatingModifiedOnDismiss()
    {
        return isRatingModifiedOnDismiss;
    }

    /**
     * Set just before the rating is changed in code, so the bar listener treats the next change as
     * already handled.
     */
    public void setRatingModifiedOnDismiss( boolean isRatingModifiedOnDismiss )
    {
        this.isRatingModifiedOnDismiss = isRatingModifiedOnDismiss;
    }
}
