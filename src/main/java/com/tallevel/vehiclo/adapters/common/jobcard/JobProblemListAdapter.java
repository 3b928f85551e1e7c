/*
 * Shows a list of Job entries as cards in a ListView. Each card shows a description, a status, the
 * estimated and final costs and comments. getView reuses recycled rows through a holder kept in
 * the row's tag, and a flag set at construction decides whether real costs or zeros are shown.
 */
package com.tallevel.vehiclo.adapters.common.jobcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Job;
import com.tallevel.vehiclo.R;

import java.util.ArrayList;

public class JobProblemListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Job> mJobProblemList;
    /**
     * When false, every row shows "0.0" for both costs, whatever the Job holds.
     */
    private boolean mSetCost = true;

    /**
     * The list is held by reference, so later changes to it show up only after the owner calls
     * notifyDataSetChanged.
     */
    public JobProblemListAdapter(Context context, ArrayList<Job> jobProblemList, boolean setCosts) {
        mContext = context;
        mJobProblemList = jobProblemList;
        mSetCost = setCosts;
    }

    @Override
    public int getCount() {
        // A null list would throw here, so callers must pass a list, even an empty one.
        return mJobProblemList.size();
    }

    @Override
    public Job getItem(int position) {
        return mJobProblemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //get the layout inflator
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //get the current Item
        final Job currentItem = getItem(position);
        //see if it contains views that can be reused
        JobproblemHolder holder = null;
        // Only newly inflated rows look up their TextViews. Recycled rows get them back from the
        // tag, which saves repeated findViewById calls.
        if (convertView == null) {
            //create a new view and inflate the layout
            convertView = inflater.inflate(R.layout.job_problem_card, parent, false);
            //cache the views for later use
            holder = new JobproblemHolder();
            holder.problemStatementTV = (TextView) convertView.findViewById(R.id.problemStatment);
            holder.problemStatusTV = (TextView) convertView.findViewById(R.id.problemStatus);
            holder.estimatedCostTV = (TextView) convertView.findViewById(R.id.estimatedCost);
            holder.finalCostTV = (TextView) convertView.findViewById(R.id.finalCost);
            holder.problemCommentTV = (TextView) convertView.findViewById(R.id.problemComment);
            //associate the holder with the layout
            convertView.setTag(holder);
        } else {
            //use the existing holder
            holder = (JobproblemHolder) convertView.getTag();
        }

        //fill the views from the current item
        holder.problemStatementTV.setText(currentItem.getJobDesc());
        holder.problemStatusTV.setText(currentItem.getStatus());
        if (mSetCost) {
            // Concatenating with an empty string turns the cost into its text form, so a value of
            // 1500.0 is shown as "1500.0".
            holder.estimatedCostTV.setText("" + currentItem.getEstimatedCost());
            holder.finalCostTV.setText("" + currentItem.getFinalCost());
        } else {
            // Both values must be set in this branch as well, or a recycled row would keep the
            // costs of the Job it showed before.
            holder.estimatedCostTV.setText("0.0");
            holder.finalCostTV.setText("0.0");
        }
        holder.problemCommentTV.setText(currentItem.getComments());
        //return the view
        return convertView;
    }

    /**
     * Caches the five TextViews of one row and is stored in that row's tag.
     */
    class JobproblemHolder {
        TextView problemStatementTV;
        TextView problemStatusTV;
        TextView estimatedCostTV;
        TextView finalCostTV;
        private TextView problemCommentTV;
    }
}
