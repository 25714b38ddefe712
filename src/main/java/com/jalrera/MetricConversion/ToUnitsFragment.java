/*
 * Lists the units of one conversion type that a value can be converted into, leaving out the
 * source unit. A search box narrows the list by prefix. Tapping a unit reports the type, source
 * and target unit numbers to the parent fragment. The type and source unit arrive as arguments set
 * by newInstance. Units come from the DataController held by the activity-scoped DataModel.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProviders;

import com.jalrera.MetricConversion.db.DbUnit;

import java.util.ArrayList;

public class ToUnitsFragment extends ListFragment {
  public static final String ARG_TYPE_NUM = "typeNum";
  public static final String ARG_FROM_UNIT_NUM = "fromUnitNum";
  private OnToUnitSelectedListener FCallback = null;

  public interface OnToUnitSelectedListener {
    void onToUnitSelected(int typeNum, int fromUnitNum, int toUnitNum);
  }

  /**
   * Use this factory; onCreate throws when arguments are missing, so a fragment built with the
   * bare constructor fails.
   */
  public static ToUnitsFragment newInstance(int typeNum, int fromUnitNum) {
    ToUnitsFragment fragment = new ToUnitsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TYPE_NUM, typeNum);
    args.putInt(ARG_FROM_UNIT_NUM, fromUnitNum);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Fragment parentFragment = getParentFragment();
    // The listener is the parent fragment, not the activity, so this fragment has to be hosted
    // inside a fragment that implements OnToUnitSelectedListener.
    if (!(parentFragment instanceof OnToUnitSelectedListener)) {
      throw new RuntimeException(parentFragment.toString() + " must implement OnToUnitSelectedListener");
    }
    FCallback = (OnToUnitSelectedListener) parentFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() == null) {
      throw new RuntimeException("no args supplied to ToUnitListFragment");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tounits, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity activity = getActivity();
    // Scoped to the activity, so every fragment of the activity shares the same DataModel and
    // controller.
    DataModel data = ViewModelProviders.of(activity).get(DataModel.class);
    DataController db = data.getDataController();
    int typeNum = getArguments().getInt(ARG_TYPE_NUM);
    int fromUnitNum = getArguments().getInt(ARG_FROM_UNIT_NUM);
    ArrayList<DbUnit> units;
    try {
      // A failing query leaves the list empty instead of crashing the screen.
      units = db.getUnits(typeNum, true);
    }
    catch (Exception ex) {
      units = new ArrayList<>();
    }
    // omit from unit from the list
    for (int i = 0; i < units.size(); ++i) {
      if (units.get(i).unitNum == fromUnitNum) {
        units.remove(i);
        break;
      }
    }
    // The adapter keeps this list as its unfiltered source for every later search.
    UnitListAdapter listAdapter = new UnitListAdapter(activity, units);
    setListAdapter(listAdapter);
    EditText search = getView().findViewById(R.id.search);
    search.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit starts a fresh prefix filter; its results replace the visible rows when
        // published.
        listAdapter.getFilter().filter(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  public void onDetach() {
    super.onDetach();
    FCallback = null;
  }

  @Override
  public void onListItemClick(ListView l, View view, int position, long id) {
    // The adapter's getItem reads the filtered list, so this position refers to the row the user
    // actually sees.
    Object o = l.getItemAtPosition(position);
    // FCallback is null after detach, and any non-DbType item is ignored.
    if (FCallback != null && o instanceof DbUnit) {
      int typeNum = getArguments().getInt(ARG_TYPE_NUM);
      int fromUnitNum = getArguments().getInt(ARG_FROM_UNIT_NUM);
      int toUnitNum = ((DbUnit)o).unitNum;
      FCallback.onToUnitSelected(typeNum, fromUnitNum, toUnitNum);
    }
  }
}
