/*
 * A dialog that collects a star rating, a subject of up to 15 characters and a comment of up to
 * 155 characters. It opens with the "ratingValue" and "prevRatingValue" arguments. Submit rejects
 * 0.5, and below 3 it requires both texts; otherwise submitRecord marks the feedback submitted and
 * dismisses. Each dismissal, including back or outside taps, reports to the target fragment
 * through SharedRatingValueListener: the new rating when submitted, the previous one otherwise.
 * The target must implement the interface and be set before the dialog is shown.
 */
package com.tallevel.vehiclo.fragments.common.feedback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.tallevel.vehiclo.R;

public class FeedbackDialogFragment extends DialogFragment
{
    private IdentityManager            mIdentityManager            = null;
    /**
     * Rating currently on the dialog's bar. It starts from "ratingValue" and follows each bar
     * change.
     */
    private float m_modifiedRating;
    private SharedRatingValueListener  m_shareRatingValueListener  = null;
    private EditText mFeedbackSubject                              = null;
    private String                     modifiedSubject             = null;
    private String                     modifiedComment             = null;
    private EditText mFeedbackComment                              = null;
    private TextView mUserName                                     = null;
    /**
     * Set only by submitRecord. It decides which rating onDismiss reports.
     */
    private boolean                    isSubmitPressed             = false;
    /**
     * Rating reported when the dialog closes without submit. submitRecord overwrites it with the
     * new rating.
     */
    private float prevRatingValue;

    /**
     * Implemented by the target fragment to receive the outcome when the dialog closes.
     */
    public interface SharedRatingValueListener
    {
        void setModifiedFeedback( float rating, String subject, String comment, boolean isSubmitButtonPressed);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // In DialogFragment this runs before onCreateView, so mIdentityManager is set by the time
        // onCreateView uses it.
        Dialog dialog = super.onCreateDialog( savedInstanceState );
        dialog.setTitle( R.string.submit_feedback );
        mIdentityManager = AWSMobileClient.defaultMobileClient()
                                          .getIdentityManager();
        return dialog;
    }

    /**
     * Any dismissal reports to the listener. The subject and comment are the texts read at the
     * last Submit click, or null if Submit was never clicked.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if ( isSubmitPressed )
        {
            m_shareRatingValueListener.setModifiedFeedback
                    (
                        m_modifiedRating,
                        modifiedSubject, modifiedComment,
                        isSubmitPressed
                    );
        }
        else
        {
            m_shareRatingValueListener.setModifiedFeedback
                    (
                        prevRatingValue,
                        modifiedSubject,
                        modifiedComment,
                        isSubmitPressed
                    );
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState )
    {
        // The arguments bundle must exist; a missing key reads as 0.
        Bundle currArgs     = getArguments();
        float  ratingValue  = currArgs.getFloat("ratingValue");
        prevRatingValue     = currArgs.getFloat( "prevRatingValue" );
        final View view = inflater.inflate(R.layout.feedback_dialog, container, false);
        mFeedbackSubject = ( EditText ) view.findViewById( R.id.feedbackSubjectID );
        mFeedbackSubject.setFilters
        (
            new InputFilter[]{ new InputFilter.LengthFilter( 15 )}
        );
        mUserName        = ( TextView ) view.findViewById( R.id.displayUserName );
        mUserName.setText( mIdentityManager.getUserName() );
        mFeedbackComment = ( EditText ) view.findViewById( R.id.feedbackComment );
        mFeedbackComment.setFilters
        (
            new InputFilter[]{ new InputFilter.LengthFilter( 155 )}
        );

        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialogFragmentRatingBar);
        m_modifiedRating = ratingValue;

        // Taken from the target fragment set by whoever showed the dialog; a target that does not
        // implement the interface makes the cast throw.
        m_shareRatingValueListener = (SharedRatingValueListener)getTargetFragment();

        if(ratingBar != null)
        {
            // The listener is set before setRating, so the starting value also passes through it
            // and m_modifiedRating stays in step.
            ratingBar.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener()
            {
               @Override
               public void onRatingChanged( RatingBar ratingBar, float rating, boolean fromUser )
               {
                   m_modifiedRating = rating;
               }
            });

            ratingBar.setRating( m_modifiedRating );
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button btSubmit = (Button) view.findViewById( R.id.btSubmit );

        btSubmit.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        if( ratingBar != null )
                        {
                            modifiedSubject = mFeedbackSubject.getText().toString();
                            modifiedComment = mFeedbackComment.getText().toString();
                            // Exactly 0.5 is refused. From 1.0 to 2.5 both subject and comment
                            // must be non-empty; for example, 2.5 with an empty comment shows a
                            // toast and the dialog stays open. 3.0 and above submit directly.
                            if ( m_modifiedRating == 0.5 )
                            {
                                Toast.makeText( getActivity(), R.string.rating_less_than_one,
                                                Toast.LENGTH_LONG )
                                     .show();
                            }
                            else if ( m_modifiedRating < 3 )
                            {
                                if( null == modifiedComment || null == modifiedSubject
                                        || modifiedComment.isEmpty() || modifiedSubject.isEmpty() )
                                {
                                    Toast.makeText( getActivity(), R.string.rating_less_than_three,
                                                    Toast.LENGTH_LONG )
                                         .show();
                                }
                                else
                                {
                                    submitRecord();
                                }
                            }
                            else
                            {
                                submitRecord();
                            }
                        }
                    }
                }
        );
        return view;
    }

    /**
     * Marks the dialog submitted and dismisses it, which runs onDismiss and sends the new rating
     * to the listener with the submitted flag set.
     */
    private void submitRecord()
    {
        isSubmitPressed = true;
        prevRatingValue = m_modifiedRating;
        Toast.makeText( getActivity(), R.string.feedback_recorded, Toast.LENGTH_LONG )
                .show();
        getDialog().dismiss();
    }

}
