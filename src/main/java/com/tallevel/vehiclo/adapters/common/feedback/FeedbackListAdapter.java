/*
 * Binds each Feedback in a list to one row that shows a rating bar, the author's name, the
 * formatted creation time, the subject and the body. getView inflates list_feedback_row only when
 * it gets no recycled view, keeps the row's child views in a FeedbackHolder stored as the row's
 * tag, and copies the Feedback's fields through the holder's string fields into those views. The
 * identity manager is read on every row so that the logged-in user's own feedback is labelled
 * "Me".
 */
package com.tallevel.vehiclo.adapters.common.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Feedback;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;

public class FeedbackListAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference and not copied. getCount calls size on it, so it must
     * not be null while the adapter is attached.
     */
    ArrayList<Feedback> mFeedBackList = null;
    Context mContext;
    IdentityManager identityManager;

    ArrayList<FeedbackHolder> mList =null;

    public FeedbackListAdapter(Context context, ArrayList<Feedback> FeedBackList) {
        mContext = context;
        mList = new ArrayList<>();
        mFeedBackList = FeedBackList;
        mContext.getResources();
        // Fetched once here; the logged-in user itself is looked up from it on each getView call,
        // not cached in this adapter.
        this.identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
    }

    public ArrayList<Feedback> getmFeedBackList() {
        return mFeedBackList;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must refresh
     * the list view.
     */
    public void setmFeedBackList(ArrayList<Feedback> mFeedBackList) {
        this.mFeedBackList = mFeedBackList;
    }

    @Override
    public int getCount() {
        return mFeedBackList.size();
    }

    @Override
    public Feedback getItem(int position) {
        return mFeedBackList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * View holder class to easily hold references to the interactive elements, no more findViewById
     */
    class FeedbackHolder {
        /**
         * Child views found once per inflated row and reused whenever the row is recycled.
         */
        RatingBar ratingBar;
        TextView userNamesTV;
        TextView timeStampsTV;
        TextView subjectTV;
        TextView bodyTextTV;
        /**
         * Values staged from the current Feedback before display; the name can be swapped for "Me"
         * between staging and display.
         */
        private String user_names;
        private String rating;
        private String time_stamps;
        private String subject;
        private String bodyText;

        public String getUser_names() {
            return user_names;
        }

        public void setUser_names(String user_names) {
            this.user_names = user_names;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getTime_stamps() {
            return time_stamps;
        }

        public void setTime_stamps(String time_stamps) {
            this.time_stamps = time_stamps;
        }

        public String getBodyText() {
            return bodyText;
        }

        public void setBodyText(String bodyText) {
            this.bodyText = bodyText;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Feedback feedback = getItem(position);
        FeedbackHolder holder =null;

        if(convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself; passing the
            // parent still lets the row's layout params resolve against it.
            convertView = inflater.inflate(R.layout.list_feedback_row, parent, false);
            holder = new FeedbackHolder();
            holder.ratingBar = (RatingBar)convertView.findViewById(R.id.userRatingBar);
            holder.userNamesTV = (TextView)convertView.findViewById(R.id.tvUser);
            holder.timeStampsTV = (TextView)convertView.findViewById(R.id.tvTime);
            holder.subjectTV = (TextView)convertView.findViewById(R.id.tvSubject);
            holder.bodyTextTV = (TextView)convertView.findViewById(R.id.tvBodyText);
            // The tag is how the else branch gets this holder back when the row is recycled.
            convertView.setTag(holder);
        }
        else
            holder =  (FeedbackHolder)convertView.getTag();

        holder.setRating(feedback.getRating());
        holder.setUser_names(feedback.getUserDisplayName());
        String dateString = feedback.getCreatedAt();
            // The raw createdAt string is replaced by VehicloUtils' formatted form before it is
            // staged.
            dateString = new VehicloUtils().getFormattedDate(dateString);
        holder.setTime_stamps(dateString);
        holder.setSubject(feedback.getSubjectTitle());
        holder.setBodyText(feedback.getBodyText());

        // The rating string must parse as a float: "4.5" fills four and a half stars, and null or
        // non-numeric text makes Float.parseFloat throw.
        holder.ratingBar.setRating( Float.parseFloat(holder.getRating()) );
        // The name is set before this check on purpose: when the feedback's user id equals the
        // logged-in user's email id, the row shows "Me" instead. With nobody logged in the name is kept.
        if((identityManager.getmLoggedInUser()!=null) && (identityManager.getmLoggedInUser().getEmailId().equals(feedback.getUserId())))
            holder.setUser_names("Me");
        // The views are written only after the "Me" check, so the override is what appears.
        holder.userNamesTV.setText(holder.getUser_names());
        holder.timeStampsTV.setText(holder.getTime_stamps());
        holder.subjectTV.setText(holder.getSubject());
        holder.bodyTextTV.setText(holder.getBodyText());

        return convertView;
    }

    /**
     * Appends to the same list the caller passed in, and does not refresh the view.
     */
    public void add(Feedback object) {
        mFeedBackList.add(object);
    }
}
