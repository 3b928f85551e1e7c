/*
 * Pairs a JobCard record with the text views of one list row, which show its vehicle registration,
 * status, estimated and final cost, appointment date and delivery date. Only the record and the
 * tag field are serialized. The six text views are transient, so a deserialized holder keeps its
 * data but comes back with null views until they are set again.
 */
package com.tallevel.vehiclo.models;

import android.widget.TextView;

import com.brivofen.vehiclo.db.model.JobCard;

import java.io.Serializable;

public class JobCardHolder implements Serializable {
    private JobCard jobCard;
    private transient TextView vehRegTV;
    private transient TextView statusTV;
    private transient TextView estCostTV;
    private transient TextView finalCostTV;
    private transient TextView apptDateTV;
    private transient TextView delDateTV;
    /**
     * Extra value carried with the card. Its Serializable type lets it survive serialization along
     * with the record, unlike the transient views.
     */
    private Serializable tag;

    public JobCard getJobCard() {
        return jobCard;
    }

    public void setJobCard(JobCard jobCard) {
        this.jobCard = jobCard;
    }

    public TextView getVehRegTV() {
        return vehRegTV;
    }

    public void setVehRegTV(TextView vehRegTV) {
        this.vehRegTV = vehRegTV;
    }

    public TextView getStatusTV() {
        return statusTV;
    }

    public void setStatusTV(TextView statusTV) {
        this.statusTV = statusTV;
    }

    public TextView getEstCostTV() {
        return estCostTV;
    }

    public void setEstCostTV(TextView estCostTV) {
        this.estCostTV = estCostTV;
    }

    public TextView getFinalCostTV() {
        return finalCostTV;
    }

    public void setFinalCostTV(TextView finalCostTV) {
        this.finalCostTV = finalCostTV;
    }

    public TextView getApptDateTV() {
        return apptDateTV;
    }

    public void setApptDateTV(TextView apptDateTV) {
        this.apptDateTV = apptDateTV;
    }

    public TextView getDelDateTV() {
        return delDateTV;
    }

    public void setDelDateTV(TextView delDateTV) {
        this.delDateTV = delDateTV;
    }

    public Serializable getTag() {
        return tag;
    }

    public void setTag(Serializable tag) {
        this.tag = tag;
    }
}
