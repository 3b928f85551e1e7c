/*
 * Binds a vehicle form layout to a Vehicle model and a FragmentAddVehicles handler, in both
 * directions. The constructor maps the inflated views into a 20-slot array and schedules a first
 * bind. The two setters each store a variable, set one bit in mDirtyFlags and request a rebind.
 * executeBindings later takes a snapshot of those bits, clears them, and for each bit refreshes
 * the save button's click listener, the seven text fields or the text watchers. The watchers call
 * the InverseBindingListener fields, which copy each field's edited text back into the current
 * model without marking anything dirty.
 */
package com.tallevel.vehiclo.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tallevel.vehiclo.R;

/**
 * Gets its typed view fields and the mVehicleModel and mVehicleHandler fields from VehicleBinding.
 * After construction, every read or write of mDirtyFlags is done while synchronized on this
 * instance.
 */
public class VehicleBindingImpl extends VehicleBinding {

    /**
     * There are no included sub-layouts, so mapBindings receives null for that argument.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id that has no binding expression to its slot in the bindings array. This
     * table supplies slots 9 to 19; slots 0 to 8 hold the root and the views that carry bindings.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.displayTitles, 9);
        sViewsWithIds.put(R.id.vehicleTypeText, 10);
        sViewsWithIds.put(R.id.spinnerVehicleType, 11);
        sViewsWithIds.put(R.id.vehicleMakeText, 12);
        sViewsWithIds.put(R.id.spinnerVehicleMake, 13);
        sViewsWithIds.put(R.id.pucExpiry, 14);
        sViewsWithIds.put(R.id.pucpickDate, 15);
        sViewsWithIds.put(R.id.insuranceExpiry, 16);
        sViewsWithIds.put(R.id.insurancepickDate, 17);
        sViewsWithIds.put(R.id.nextServiceDue, 18);
        sViewsWithIds.put(R.id.nextServiceDate, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener vehicleChassisNoandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleChassisNo
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleChassisNo);
            // Copies the current model reference into a local. When no model is bound, the typed
            // text is discarded. Nothing here sets a dirty flag, so writing to the model does not
            // trigger a rebind.
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleChassisNo(text);
            }
        }
    };
    /**
     * This listener and the five after it repeat the chassis-number pattern. Each one reads the
     * text of one field and passes it to the matching setter on the bound model, if there is one.
     */
    private android.databinding.InverseBindingListener vehicleColorandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleColor
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleColor);
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleColor(text);
            }
        }
    };
    private android.databinding.InverseBindingListener vehicleEngineNoandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleEngineNo
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleEngineNo);
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleEngineNo(text);
            }
        }
    };
    private android.databinding.InverseBindingListener vehicleKmandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleKm
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleKm);
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleKm(text);
            }
        }
    };
    private android.databinding.InverseBindingListener vehicleNameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleName
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleName);
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleName(text);
            }
        }
    };
    private android.databinding.InverseBindingListener vehicleOwnerandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleOwner
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleOwner);
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleOwner(text);
            }
        }
    };
    private android.databinding.InverseBindingListener vehicleRegNumberandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to VehicleModel.vehicleRegNumber
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(vehicleRegNumber);
            com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
            if (VehicleModel != null) {
                VehicleModel.setVehicleRegNumber(text);
            }
        }
    };

    /**
     * mapBindings walks the view tree under root and fills a 20-entry array, slots 0 to 19, guided
     * by sViewsWithIds. The private constructor then unpacks that array.
     */
    public VehicleBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to the view type that VehicleBinding expects. The 0 passed to super means no
     * observable fields are tracked, which is why onFieldChange has nothing to handle.
     */
    private VehicleBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.Button) bindings[8]
            , (android.widget.Spinner) bindings[13]
            , (android.widget.Spinner) bindings[11]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tags that mapBindings read from the layout, on the root and on the
        // eight bound views.
        this.mboundView0.setTag(null);
        this.saveProblemLayout.setTag(null);
        this.vehicleChassisNo.setTag(null);
        this.vehicleColor.setTag(null);
        this.vehicleEngineNo.setTag(null);
        this.vehicleKm.setTag(null);
        this.vehicleName.setTag(null);
        this.vehicleOwner.setTag(null);
        this.vehicleRegNumber.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Sets only bit 0x4, but that bit falls inside every mask in executeBindings (0x7, 0x6 and
        // 0x4). So the first pass sets the listener, the texts and the watchers even before any
        // variable has been given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. Bit 0x4 alone already selects every branch of
                // executeBindings, so any earlier bits add nothing.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a variable id that this layout does not declare, so the caller can
        // tell the value was ignored. A value of the wrong class throws ClassCastException at the
        // cast.
        boolean variableSet = true;
        if (com.tallevel.vehiclo.BR.vehicleHandler == variableId) {
            setVehicleHandler((com.tallevel.vehiclo.fragments.client.FragmentAddVehicles) variable);
        }
        else if (com.tallevel.vehiclo.BR.vehicleModel == variableId) {
            setVehicleModel((com.brivofen.vehiclo.db.model.Vehicle) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVehicleHandler(@Nullable com.tallevel.vehiclo.fragments.client.FragmentAddVehicles VehicleHandler) {
        this.mVehicleHandler = VehicleHandler;
        synchronized(this) {
            // Bit 0x1 matches only the click-listener mask 0x7, not the text mask 0x6 or the
            // watcher mask 0x4.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.tallevel.vehiclo.BR.vehicleHandler);
        // notifyPropertyChanged tells observers of this binding about the change, and
        // requestRebind schedules executeBindings.
        super.requestRebind();
    }
    public void setVehicleModel(@Nullable com.brivofen.vehiclo.db.model.Vehicle VehicleModel) {
        this.mVehicleModel = VehicleModel;
        synchronized(this) {
            // Bit 0x2 matches masks 0x7 and 0x6. For flags 0x2, 0x2 & 0x7 = 0x2 and 0x2 & 0x6 =
            // 0x2, so the listener and the texts are refreshed. Since 0x2 & 0x4 = 0, the watchers
            // are left as they are.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.tallevel.vehiclo.BR.vehicleModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes made inside a Vehicle object never
        // arrive here. The fields only refresh when setVehicleModel or invalidateAll is called
        // again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the snapshot and clearing under one lock means a setter called during binding
            // sets bits for the next pass instead of having them lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are copied once, so the whole pass works with one consistent pair. The
        // text locals start as null and stay null when there is no model.
        com.tallevel.vehiclo.fragments.client.FragmentAddVehicles VehicleHandler = mVehicleHandler;
        com.brivofen.vehiclo.db.model.Vehicle VehicleModel = mVehicleModel;
        java.lang.String VehicleModelVehicleKm = null;
        android.view.View.OnClickListener VehicleHandlerSaveVehicleAndroidViewViewOnClickListenerNull = null;
        java.lang.String VehicleModelVehicleRegNumber = null;
        java.lang.String VehicleModelVehicleName = null;
        java.lang.String VehicleModelVehicleChassisNo = null;
        java.lang.String VehicleModelVehicleColor = null;
        java.lang.String VehicleModelVehicleEngineNo = null;
        java.lang.String VehicleModelVehicleOwner = null;

        if ((dirtyFlags & 0x7L) != 0) {



                // The listener depends on both the handler and the model, hence mask 0x7. Without
                // a handler it stays null, and setOnClickListener below then removes the button's
                // listener. The model passed to saveVehicle may itself be null.
                if (VehicleHandler != null) {
                    // read VehicleHandler.saveVehicle(VehicleModel)
                    VehicleHandlerSaveVehicleAndroidViewViewOnClickListenerNull = VehicleHandler.saveVehicle(VehicleModel);
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // With no model, every text local stays null, and the setText calls below receive
                // null for all seven fields.
                if (VehicleModel != null) {
                    // read VehicleModel.vehicleKm
                    VehicleModelVehicleKm = VehicleModel.getVehicleKm();
                    // read VehicleModel.vehicleRegNumber
                    VehicleModelVehicleRegNumber = VehicleModel.getVehicleRegNumber();
                    // read VehicleModel.vehicleName
                    VehicleModelVehicleName = VehicleModel.getVehicleName();
                    // read VehicleModel.vehicleChassisNo
                    VehicleModelVehicleChassisNo = VehicleModel.getVehicleChassisNo();
                    // read VehicleModel.vehicleColor
                    VehicleModelVehicleColor = VehicleModel.getVehicleColor();
                    // read VehicleModel.vehicleEngineNo
                    VehicleModelVehicleEngineNo = VehicleModel.getVehicleEngineNo();
                    // read VehicleModel.vehicleOwner
                    VehicleModelVehicleOwner = VehicleModel.getVehicleOwner();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.saveProblemLayout.setOnClickListener(VehicleHandlerSaveVehicleAndroidViewViewOnClickListenerNull);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Runs on every model change or full invalidation and replaces whatever is in the
            // seven fields with the model's current values.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleChassisNo, VehicleModelVehicleChassisNo);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleColor, VehicleModelVehicleColor);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleEngineNo, VehicleModelVehicleEngineNo);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleKm, VehicleModelVehicleKm);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleName, VehicleModelVehicleName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleOwner, VehicleModelVehicleOwner);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.vehicleRegNumber, VehicleModelVehicleRegNumber);
        }
        // Only bit 0x4, set by invalidateAll, installs the watchers. They are therefore attached
        // on a full invalidation, not on every model change. Each watcher sends text changes only
        // to its field's InverseBindingListener; the other three callbacks are null.
        if ((dirtyFlags & 0x4L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleChassisNo, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleChassisNoandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleColor, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleColorandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleEngineNo, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleEngineNoandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleKm, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleKmandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleNameandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleOwner, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleOwnerandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.vehicleRegNumber, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, vehicleRegNumberandroidTextAttrChanged);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vehicleHandler
        flag 1 (0x2L): vehicleModel
        flag 2 (0x4L): null
    flag mapping end*/
}
