/*
 * Pairs an Offers record with the text views of one row, which show its title, validity,
 * description, business name and status. Only the record and the tag survive serialization. The
 * text views are transient and come back null after deserialization, so they must be set again
 * from the new row.
 */
package com.tallevel.vehiclo.models;

import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Offers;

import java.io.Serializable;

public class OfferHolder implements Serializable {
    /**
     * Non-transient, so this is the data kept when the holder travels through serialization.
     */
    private Offers offer;
    private transient TextView offerTitle;
    private transient TextView offerValid;
    private transient TextView offerDesc;
    private transient TextView businessName;
    private transient TextView offerStatus;
    private Serializable tag;

    public Offers getOffer() {
        return offer;
    }

    public void setOffer(Offers offer) {
        this.offer = offer;
    }

    public TextView getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(TextView offerTitle) {
        this.offerTitle = offerTitle;
    }

    public TextView getOfferValid() {
        return offerValid;
    }

    public void setOfferValid(TextView offerValid) {
        this.offerValid = offerValid;
    }

    public TextView getOfferDesc() {
        return offerDesc;
    }

    public void setOfferDesc(TextView offerDesc) {
        this.offerDesc = offerDesc;
    }

    public TextView getBusinessName() {
        return businessName;
    }

    public void setBusinessName(TextView businessName) {
        this.businessName = businessName;
    }

    public TextView getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(TextView offerStatus) {
        this.offerStatus = offerStatus;
    }
}
