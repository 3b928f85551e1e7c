/*
 * Resolves layout ids and view tags to data-binding classes for two layouts. getDataBinder turns
 * the resource id into a local code, checks the root view's tag and builds the matching binding.
 * getLayoutId and convertBrIdToString do the reverse lookups from tag strings and BR ids.
 * collectDependencies adds the binding library's own mapper.
 */
package com.tallevel.vehiclo;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.tallevel.vehiclo.databinding.FragmentJobcardAddJobsBindingImpl;
import com.tallevel.vehiclo.databinding.VehicleBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for unmapped keys, so 0 has to
   * mean an unknown layout.
   */
  private static final int LAYOUT_FRAGMENTADDVEHICLES = 1;

  private static final int LAYOUT_FRAGMENTJOBCARDADDJOBS = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_vehicles, LAYOUT_FRAGMENTADDVEHICLES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_jobcard_add_jobs, LAYOUT_FRAGMENTJOBCARDADDJOBS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id yields 0, which skips the switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A layout handled here must be inflated with a tag; a missing tag is a hard error rather
      // than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTADDVEHICLES: {
          // The tag must match exactly, including the _0 suffix: a view from fragment_add_vehicles
          // tagged layout/fragment_add_vehicles_0 yields a VehicleBindingImpl, and any other tag
          // throws.
          if ("layout/fragment_add_vehicles_0".equals(tag)) {
            return new VehicleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_vehicles is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTJOBCARDADDJOBS: {
          if ("layout/fragment_jobcard_add_jobs_0".equals(tag)) {
            return new FragmentJobcardAddJobsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_jobcard_add_jobs is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, which keeps views[0] from being read out
    // of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags return 0, the same no-layout value that getDataBinder treats as unmapped.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than the three registered in InnerBrLookup.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the binding library's base-adapter mapper, so its lookups are consulted along with the
    // ones defined here.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.vehicleModel, "vehicleModel");
      sKeys.put(BR.vehicleHandler, "vehicleHandler");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_add_vehicles_0", R.layout.fragment_add_vehicles);
      sKeys.put("layout/fragment_jobcard_add_jobs_0", R.layout.fragment_jobcard_add_jobs);
    }
  }
}
