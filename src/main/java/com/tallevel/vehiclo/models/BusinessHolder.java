/*
 * Bundles a Business record with the widgets of the row that displays it: title, description,
 * rating bar and the book, call, navigate and favourite buttons. List code can reach the record
 * and its views through one object. Only the business field is non-transient, so serializing the
 * holder carries just the record, as when it is put into a Bundle with putSerializable. After
 * deserialization every widget getter returns null until its setter is called again.
 */
package com.tallevel.vehiclo.models;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Business;

import java.io.Serializable;

public class BusinessHolder  implements Serializable {
    /**
     * Transient, like every widget field here: views belong to a live screen, so serialization
     * skips them.
     */
    private transient TextView txtTitle;
    private transient TextView txtDesc;
    private transient RatingBar ratingBar;
    /**
     * The only field written when the holder is serialized. The navigation drawer sets just this
     * field before passing a holder to the feedback screen.
     */
    private Business business;
    private transient Button btnBookNow;
    private transient ImageButton btnCall;
    private transient ImageButton btnNavigate;
    private transient ImageButton btnFavourite;

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(TextView txtTitle) {
        this.txtTitle = txtTitle;
    }

    public TextView getTxtDesc() {
        return txtDesc;
    }

    public void setTxtDesc(TextView txtDesc) {
        this.txtDesc = txtDesc;
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public void setRatingBar(RatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public Button getBtnBookNow() {
        return btnBookNow;
    }

    public void setBtnBookNow(Button btnBookNow) {
        this.btnBookNow = btnBookNow;
    }

    public ImageButton getBtnCall() {
        return btnCall;
    }

    public void setBtnCall(ImageButton btnCall) {
        this.btnCall = btnCall;
    }

    public ImageButton getBtnNavigate() {
        return btnNavigate;
    }

    public void setBtnNavigate(ImageButton btnNavigate) {
        this.btnNavigate = btnNavigate;
    }

    public ImageButton getBtnFavourite() {
        return btnFavourite;
    }

    public void setBtnFavourite(ImageButton btnFavourite) {
        this.btnFavourite = btnFavourite;
    }
}
