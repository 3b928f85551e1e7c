/*
 * Lists job cards as CardViews showing registration, status, costs and appointment and delivery
 * dates, with text and date filtering. jobcardArrayList is the full master copy, while joblist is
 * the displayed list, the caller's own list, which filter and filterByDate clear and refill from
 * the master. setJobCardList swaps the displayed list and either resets the master or merges new
 * cards into it. Tapping a card clears the filter and opens a JobCardFragment in
 * main_fragment_container; long-pressing one stores its holder in the static m_ViewHolder and
 * opens the context menu.
 */
package com.tallevel.vehiclo.adapters.common.jobcard;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.fragments.business.VehicleHistoryListFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.models.JobCardHolder;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class JobCardListViewAdapter extends BaseAdapter {

    private Context m_Context = null;
    /**
     * The caller's list itself, so every filter call also changes its contents. getCount and
     * getItem read from it.
     */
    private List<JobCard> joblist = null;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView. The listeners read their holder from the clicked view's tag,
     * not from this field.
     */
    private CardView cardView;
    /**
     * The unfiltered master list; filter and filterByDate rebuild joblist from it.
     */
    private ArrayList<JobCard> jobcardArrayList;
    /**
     * Static and shared by every instance: holds the card last long-pressed, read through
     * getmViewHolder. Context menu handlers take their card from the menu info instead.
     */
    private static JobCardHolder m_ViewHolder;
    private AppCompatActivity activity;
    /**
     * Read and written only through the getter and setter; filterByDate(String) takes its filter
     * as an argument instead.
     */
    private String filterByDate= "TODAY";
    /**
     * Stays null when the identity manager has no business. When it is set, cost fields for cards
     * from other businesses show "private".
     */
    private String mBusinessId = null;
    private Business mBusiness = null;
    /**
     * Compared with "My Jobs" and "My Bookings" on click, so it must not be null.
     */
    private String mFeatureName;
    private TextView mHeadView;

    public JobCardListViewAdapter(Context context, List<JobCard> JobCardList, AppCompatActivity callActivity, String featureName, TextView headView) {
        m_Context = context;
        joblist = JobCardList;
        mInflater = LayoutInflater.from(m_Context);
        jobcardArrayList = new ArrayList<JobCard>();
        // Copied so that clearing joblist during filtering keeps the full set here.
        jobcardArrayList.addAll(joblist);
        activity = callActivity;
        mFeatureName = featureName;
        mHeadView = headView;

        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        if(identityManager.getmBusiness()!=null) {
            mBusinessId = identityManager.getmBusiness().getObjectID();
            mBusiness = identityManager.getmBusiness();
        }
    }

    public static JobCardHolder getmViewHolder() {
        return m_ViewHolder;
    }

    /**
     * With resetCollection true, the master becomes a copy of the new list. With false, only cards
     * the master does not already contain (by equals) are added: master [A,B] plus list [B,C]
     * gives master [A,B,C], while [B,C] is displayed.
     */
    public void setJobCardList(List<JobCard> JobCardList, boolean resetCollection) {
        joblist = JobCardList;

        if(resetCollection){
            jobcardArrayList.clear();
            jobcardArrayList.addAll(joblist);
        }
    else
        {
           for(JobCard obj : joblist){
               if(!jobcardArrayList.contains(obj))
                  jobcardArrayList.add(obj);
            }
        }
        //Force a view refresh
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        JobCardHolder holder = null;
        // Taken from the filtered list, so positions refer to what is on screen.
        final JobCard jobCard = getItem(position);
        VehicloUtils vehicloUtils = new VehicloUtils();

        if(view == null)
        {
            // Inflated with no parent, so the row's root layout params are not resolved against
            // the list.
            view = mInflater.inflate(R.layout.list_service_booking_row, null);
            cardView = (CardView) view.findViewById(R.id.card_view);

            holder = new JobCardHolder();

            holder.setVehRegTV((TextView) view.findViewById(R.id.tvRegistrationNumber));
            holder.setStatusTV((TextView) view.findViewById(R.id.status));
            holder.setEstCostTV((TextView) view.findViewById(R.id.serviceEstdCost));
            holder.setFinalCostTV((TextView) view.findViewById(R.id.serviceFinalCost));
            holder.setApptDateTV((TextView) view.findViewById(R.id.serviceAppointmentDate));
            holder.setDelDateTV((TextView) view.findViewById(R.id.serviceDeliveryDate));
            holder.setJobCard(jobCard);
            // The holder goes on the card view, not the row root, because the click listeners read
            // the tag from the clicked card.
            cardView.setTag(holder);
        }
        else {
            cardView = (CardView) view.findViewById(R.id.card_view);
            holder = (JobCardHolder) cardView.getTag();
        }

        holder.getVehRegTV().setText(jobCard.getVehicleRegistration());
        holder.getStatusTV().setText(jobCard.getStatus());
        // Reset on every bind so a recycled holder points at this position's card when clicked.
        holder.setJobCard(jobCard);
        Double item = jobCard.getEstimatedCost();

        // For example, with mBusinessId "b1" and a card from "b2" the text is "private". When the
        // ids match, or no business is set, the cost appears, or "NA" if it is null or 0.0.
        // getBusinessId must be non-null when mBusinessId is set.
        if(mBusinessId!=null && !jobCard.getBusinessId().equals(mBusinessId)) {
            holder.getEstCostTV().setText(activity.getString(R.string.estimated_cost_short) + ": private");
        }
        else if (item !=null && item != 0.0)
            holder.getEstCostTV().setText(activity.getString(R.string.estimated_cost_short)+": "+item);

        else
            holder.getEstCostTV().setText(activity.getString(R.string.estimated_cost_short)+": NA");

        item = jobCard.getFinalCost();
        if(mBusinessId!=null && !jobCard.getBusinessId().equals(mBusinessId)) {
            holder.getFinalCostTV().setText(activity.getString(R.string.final_cost_short) + ": private");
        }
        else  if (item !=null && item != 0.0)
            holder.getFinalCostTV().setText(activity.getString(R.string.final_cost_short) + ": " + item);
        else
            holder.getFinalCostTV().setText(activity.getString(R.string.final_cost_short)+": NA");

        Long itemL = jobCard.getAppointmentDate();

        // A null or zero timestamp shows "NA".
        if(itemL != null && itemL != 0) {
            String dateString = vehicloUtils.getDateInString(itemL,true);
            holder.getApptDateTV().setText(activity.getString(R.string.appt_date_short)+": "+dateString);
        }
        else
            holder.getApptDateTV().setText(activity.getString(R.string.appt_date_short)+": NA");

        itemL = jobCard.getDeliveryDate();

        if(itemL != null && itemL != 0) {
            String dateString = vehicloUtils.getDateInString(itemL, true);
            holder.getDelDateTV().setText(activity.getString(R.string.del_date_short)+": "+dateString);
        }
        else
            holder.getDelDateTV().setText(activity.getString(R.string.del_date_short)+": NA");


        // Resets every bound row to fully opaque.
        view.setAlpha(1);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the full list before navigating. The holder still comes from the view's
                // tag, so clearing joblist does not lose the clicked card.
                filter("");
                mHeadView.setText(activity.getString(R.string.job_card_info));

                JobCardHolder holder = (JobCardHolder) v.getTag();
                v.setVisibility(View.VISIBLE);
                // Back-stack name: VehicleHistoryListFragment by default, BusinessJobListFragment
                // for "My Jobs" (which also clears the date filter), and
                // ServiceBookingListFragment for "My Bookings".
                String cbName = VehicleHistoryListFragment.class.getName();
                if(mFeatureName.equals("My Jobs")) {
                    cbName = BusinessJobListFragment.class.getName();
                    filterByDate("");
                }
                else
                if(mFeatureName.equals("My Bookings")){
                    cbName = ServiceBookingListFragment.class.getName();
                }
                JobCardFragment jobCardFragment = JobCardFragment.newInstance(mFeatureName, holder.getJobCard(), mBusiness, false);

               // Replaces the container's fragment under the tag "Job Card Info" and adds it to
               // the back stack, so pressing back returns to the list.
               activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_container, jobCardFragment, "Job Card Info")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(cbName)
                        .commit();

            }
        });

        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                v.setVisibility(View.VISIBLE);
                 // Stored before showContextMenu so code that reads getmViewHolder finds this
                 // card.
                 m_ViewHolder= (JobCardHolder) v.getTag();
                v.showContextMenu();

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });


        return view;
    }


    //responsible for the search filter
    public void filter(String charText) {

        // Matching is case-insensitive and is a substring match on the registration plus a
        // trailing comma. For example, "3," matches "AB123" but not "AB1234", because the comma
        // pins the text to the end.
        charText = charText.toLowerCase(Locale.getDefault());
        joblist.clear();

        // An empty search shows every card in the master list.
        if(charText.length()==0)
            joblist.addAll(jobcardArrayList);

        else
        {
            for(JobCard jobObtained : jobcardArrayList) {
                StringBuilder stringBuilder = new StringBuilder(jobObtained.getVehicleRegistration());
                stringBuilder.append(",");
                String val = stringBuilder.toString().toLowerCase(Locale.getDefault());

                if(val.contains(charText))
                    joblist.add(jobObtained);
            }
        }
        notifyDataSetChanged();
    }


    public void filterByDate(String dateFilter) {

        // Cleared first, so an unrecognised filter such as "WEEK" matches no case and leaves the
        // list empty.
        joblist.clear();

        if(dateFilter.length()==0)
            joblist.addAll(jobcardArrayList);

        else
        {
            switch (dateFilter)
            {
            case "TODAY":
                for(JobCard jobObtained : jobcardArrayList) {

                    DateTime apptDate = new DateTime(jobObtained.getAppointmentDate());
                    DateTime today = new DateTime();

                    // The comparison uses dates only, so the time of day is ignored; today is
                    // recomputed for every card.
                    if(DateTimeComparator.getDateOnlyInstance().compare( apptDate, today ) == 0)
                        joblist.add(jobObtained);
                }
                break;

            case "PAST" :
                for(JobCard jobObtained : jobcardArrayList) {

                    DateTime apptDate = new DateTime(jobObtained.getAppointmentDate());
                    DateTime today = new DateTime();

                    // Strictly before today's date; cards dated today fall only under "TODAY".
                    if(DateTimeComparator.getDateOnlyInstance().compare( apptDate, today ) < 0)
                        joblist.add(jobObtained);
                }
                break;

            case "FUTURE" :
                for(JobCard jobObtained : jobcardArrayList) {

                    DateTime apptDate = new DateTime(jobObtained.getAppointmentDate());
                    DateTime today = new DateTime();

                    // Strictly after today's date.
                    if(DateTimeComparator.getDateOnlyInstance().compare( apptDate, today ) > 0)
                        joblist.add(jobObtained);
                }
                break;
            }
        }
        // Refreshes the list whether or not any card matched.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return joblist.size();
    }

    @Override
    public JobCard getItem(int position) {
        return joblist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getFilterByDate() {
        return filterByDate;
    }

    public void setFilterByDate(String filterByDate) {
        this.filterByDate = filterByDate;
    }
}
