/*
 * Lets the data binding library map the one binding layout in this module to its binding class,
 * and BR ids to property names. getDataBinder turns a layout resource id into an internal
 * constant, checks the root view's tag, and then creates the binding. getLayoutId goes the other
 * way, from tag to resource id. collectDependencies adds the base adapters mapper so that its ids
 * resolve too.
 */
package com.huawei.draleria;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.huawei.hicar.databinding.PhoneNavigationCardViewStartUseCommonBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, which is why the internal constants start at
   * 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  private static final int LAYOUT_PHONENAVIGATIONCARDVIEWSTARTUSECOMMON = 1;

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.huawei.draleria.R.layout.phone_navigation_card_view_start_use_common, LAYOUT_PHONENAVIGATIONCARDVIEWSTARTUSECOMMON);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An id from any other layout looks up 0, fails this test and returns null; for example, an
    // unknown layoutId gives localizedLayoutId 0.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PHONENAVIGATIONCARDVIEWSTARTUSECOMMON: {
          // The tag must match this exact string; any other non-null tag throws instead of
          // returning null.
          if ("layout/phone_navigation_card_view_start_use_common_0".equals(tag)) {
            return new PhoneNavigationCardViewStartUseCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for phone_navigation_card_view_start_use_common is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to null, which is returned as 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // The array form only checks that the first view has a tag and always returns null.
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
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 3.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "icon");
      sKeys.put(2, "shortcut");
      sKeys.put(3, "title");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/phone_navigation_card_view_start_use_common_0", com.huawei.draleria.R.layout.phone_navigation_card_view_start_use_common);
    }
  }
}
