/*
 * Typed view binding for the fragment_add_vehicles layout. It exposes the vehicle form's text
 * inputs, date labels, spinners and save button as final fields, plus two bindable variables: a
 * Vehicle model and a FragmentAddVehicles handler. The setters for those variables are abstract,
 * so the concrete binding that DataBindingUtil creates from the layout id stores them and applies
 * them to the views. The static inflate and bind methods cover inflating a new tree or wrapping an
 * existing one, each with the default or a given DataBindingComponent.
 */
package com.tallevel.vehiclo.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.client.FragmentAddVehicles;

/**
 * Has to be obtained through inflate or bind, since only the generated subclass implements the
 * variable setters.
 */
public abstract class VehicleBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout displayTitles;

  @NonNull
  public final TextView insuranceExpiry;

  @NonNull
  public final TextView insurancepickDate;

  @NonNull
  public final TextView nextServiceDate;

  @NonNull
  public final TextView nextServiceDue;

  @NonNull
  public final TextView pucExpiry;

  @NonNull
  public final TextView pucpickDate;

  @NonNull
  public final Button saveProblemLayout;

  @NonNull
  public final Spinner spinnerVehicleMake;

  @NonNull
  public final Spinner spinnerVehicleType;

  @NonNull
  public final EditText vehicleChassisNo;

  @NonNull
  public final EditText vehicleColor;

  @NonNull
  public final EditText vehicleEngineNo;

  @NonNull
  public final EditText vehicleKm;

  @NonNull
  public final TextView vehicleMakeText;

  @NonNull
  public final EditText vehicleName;

  @NonNull
  public final EditText vehicleOwner;

  @NonNull
  public final EditText vehicleRegNumber;

  @NonNull
  public final TextView vehicleTypeText;

  /**
   * Current vehicle data for the form. It is null until setVehicleModel is called.
   */
  @Bindable
  protected Vehicle mVehicleModel;

  /**
   * The fragment used as the layout's handler. It is null until setVehicleHandler is called.
   */
  @Bindable
  protected FragmentAddVehicles mVehicleHandler;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass watches. The
   * view fields are fixed here from the resolved tree.
   */
  protected VehicleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LinearLayout displayTitles, TextView insuranceExpiry, TextView insurancepickDate,
      TextView nextServiceDate, TextView nextServiceDue, TextView pucExpiry, TextView pucpickDate,
      Button saveProblemLayout, Spinner spinnerVehicleMake, Spinner spinnerVehicleType,
      EditText vehicleChassisNo, EditText vehicleColor, EditText vehicleEngineNo,
      EditText vehicleKm, TextView vehicleMakeText, EditText vehicleName, EditText vehicleOwner,
      EditText vehicleRegNumber, TextView vehicleTypeText) {
    // The base class uses the component and root to manage rebinding and the tag on the root.
    super(_bindingComponent, _root, _localFieldCount);
    this.displayTitles = displayTitles;
    this.insuranceExpiry = insuranceExpiry;
    this.insurancepickDate = insurancepickDate;
    this.nextServiceDate = nextServiceDate;
    this.nextServiceDue = nextServiceDue;
    this.pucExpiry = pucExpiry;
    this.pucpickDate = pucpickDate;
    this.saveProblemLayout = saveProblemLayout;
    this.spinnerVehicleMake = spinnerVehicleMake;
    this.spinnerVehicleType = spinnerVehicleType;
    this.vehicleChassisNo = vehicleChassisNo;
    this.vehicleColor = vehicleColor;
    this.vehicleEngineNo = vehicleEngineNo;
    this.vehicleKm = vehicleKm;
    this.vehicleMakeText = vehicleMakeText;
    this.vehicleName = vehicleName;
    this.vehicleOwner = vehicleOwner;
    this.vehicleRegNumber = vehicleRegNumber;
    this.vehicleTypeText = vehicleTypeText;
  }

  /**
   * Implemented by the concrete binding, which stores the value in mVehicleModel and schedules a
   * rebind of the dependent views.
   */
  public abstract void setVehicleModel(@Nullable Vehicle vehicleModel);

  /**
   * Returns whatever was last passed to setVehicleModel, or null if it was never called.
   */
  @Nullable
  public Vehicle getVehicleModel() {
    return mVehicleModel;
  }

  /**
   * Implemented by the concrete binding, which stores the value in mVehicleHandler.
   */
  public abstract void setVehicleHandler(@Nullable FragmentAddVehicles vehicleHandler);

  @Nullable
  public FragmentAddVehicles getVehicleHandler() {
    return mVehicleHandler;
  }

  /**
   * Uses the app-wide default DataBindingComponent.
   */
  @NonNull
  public static VehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The layout id selects the concrete binding. attachToRoot decides whether the inflated tree
    // is added to root.
    return DataBindingUtil.<VehicleBinding>inflate(inflater, R.layout.fragment_add_vehicles, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static VehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and no attachment, leaving the caller to place the root view.
    return DataBindingUtil.<VehicleBinding>inflate(inflater, R.layout.fragment_add_vehicles, null, false, bindingComponent);
  }

  /**
   * Wraps a view that was already inflated instead of inflating a new one.
   */
  public static VehicleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static VehicleBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view must be the root of fragment_add_vehicles, because the binding is looked up and
    // cast by that layout id.
    return (VehicleBinding)bind(bindingComponent, view, R.layout.fragment_add_vehicles);
  }
}
