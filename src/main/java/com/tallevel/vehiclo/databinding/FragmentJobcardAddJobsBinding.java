/*
 * Typed view binding for the add-job layout of the job card. It exposes the layout's cost, tax,
 * status, type, name and comment inputs as final fields. Its static inflate and bind methods go
 * through DataBindingUtil with the layout id, which returns the concrete generated subclass
 * holding the views resolved from the inflated tree.
 */
package com.tallevel.vehiclo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.tallevel.vehiclo.R;

/**
 * Abstract; DataBindingUtil creates the concrete subclass and passes it the resolved views through
 * the constructor.
 */
public abstract class FragmentJobcardAddJobsBinding extends ViewDataBinding {
  @NonNull
  public final EditText actCostET;

  @NonNull
  public final LinearLayout displayTitles;

  @NonNull
  public final EditText estCostET;

  @NonNull
  public final EditText finalCostET;

  @NonNull
  public final Spinner jobTypeSpinner;

  @NonNull
  public final EditText problemCommentET;

  @NonNull
  public final EditText problemNameET;

  @NonNull
  public final Spinner problemStatusSpinner;

  @NonNull
  public final MultiSpinnerSearch taxTypesSpinner;

  @NonNull
  public final EditText totalTaxET;

  /**
   * The fields are assigned once here from views already found in the layout, so they stay fixed
   * for the life of the binding.
   */
  protected FragmentJobcardAddJobsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, EditText actCostET, LinearLayout displayTitles, EditText estCostET,
      EditText finalCostET, Spinner jobTypeSpinner, EditText problemCommentET,
      EditText problemNameET, Spinner problemStatusSpinner, MultiSpinnerSearch taxTypesSpinner,
      EditText totalTaxET) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actCostET = actCostET;
    this.displayTitles = displayTitles;
    this.estCostET = estCostET;
    this.finalCostET = finalCostET;
    this.jobTypeSpinner = jobTypeSpinner;
    this.problemCommentET = problemCommentET;
    this.problemNameET = problemNameET;
    this.problemStatusSpinner = problemStatusSpinner;
    this.taxTypesSpinner = taxTypesSpinner;
    this.totalTaxET = totalTaxET;
  }

  /**
   * Without an explicit component, the app-wide default DataBindingComponent is used.
   */
  @NonNull
  public static FragmentJobcardAddJobsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentJobcardAddJobsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // DataBindingUtil picks the binding class from the layout id.
    return DataBindingUtil.<FragmentJobcardAddJobsBinding>inflate(inflater, R.layout.fragment_jobcard_add_jobs, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentJobcardAddJobsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentJobcardAddJobsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // No parent is passed, so the root's layout params are not resolved against a container and it
    // is not attached anywhere.
    return DataBindingUtil.<FragmentJobcardAddJobsBinding>inflate(inflater, R.layout.fragment_jobcard_add_jobs, null, false, bindingComponent);
  }

  /**
   * Wraps a view that was already inflated instead of inflating a new one.
   */
  public static FragmentJobcardAddJobsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentJobcardAddJobsBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view must be the root of fragment_jobcard_add_jobs, since the binding is looked up and
    // cast by that layout id.
    return (FragmentJobcardAddJobsBinding)bind(bindingComponent, view, R.layout.fragment_jobcard_add_jobs);
  }
}
