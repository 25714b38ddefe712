/*
 * Lists every conversion type read from the DataController shared through the activity-scoped
 * DataModel. When a type is tapped, its number is passed to the parent fragment.
 * getResourceIdForType maps type numbers to their icons and is also used by TypeListAdapter.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProviders;

import com.jalrera.MetricConversion.db.DbType;

import java.util.ArrayList;

public class TypesFragment extends ListFragment {
  private OnTypeSelectedListener FCallback;

  public interface OnTypeSelectedListener {
    void onTypeSelected(int typeNum);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Fragment parentFragment = getParentFragment();
    // The listener is the parent fragment, so this list must be hosted inside a fragment that
    // implements OnTypeSelectedListener.
    if (!(parentFragment instanceof OnTypeSelectedListener)) {
      throw new RuntimeException(parentFragment.toString() + " must implement OnTypeSelectedListener");
    }
    FCallback = (OnTypeSelectedListener) parentFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_types, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity activity = getActivity();
    // Scoped to the activity, so this fragment reads the same DataController as the other
    // fragments of the activity.
    DataModel data = ViewModelProviders.of(activity).get(DataModel.class);
    DataController db = data.getDataController();
    ArrayList<DbType> items;
    try {
      // A failing query shows an empty list instead of crashing.
      items = db.getTypes();
    }
    catch (Exception ex) {
      items = new ArrayList<>();
    }
    TypeListAdapter listAdapter = new TypeListAdapter(activity, items);
    setListAdapter(listAdapter);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    FCallback = null;
  }

  @Override
  public void onListItemClick(ListView l, View view, int position, long id) {
    Object o = l.getItemAtPosition(position);
    // Skips the click when the fragment is detached or the row does not hold a DbType.
    if (FCallback != null && o instanceof DbType) {
      int typeNum = ((DbType)o).typeNum;
      FCallback.onTypeSelected(typeNum);
    }
  }

  /**
   * Returns a blue icon for each known type number and 0 for any other; a new type needs its own
   * case here to get an icon.
   */
  public static int getResourceIdForType(int typeNum) {
    switch (typeNum) {
      case DbType.TYPENUM_TEMPERATURE : return R.drawable.temperature_blue;
      case DbType.TYPENUM_LENGTH : return R.drawable.length_blue;
      case DbType.TYPENUM_AREA : return R.drawable.area_blue;
      case DbType.TYPENUM_VOLUME : return R.drawable.volume_blue;
      case DbType.TYPENUM_WEIGHT : return R.drawable.weight_blue;
      case DbType.TYPENUM_SPEED : return R.drawable.speed_blue;
      case DbType.TYPENUM_TIME : return R.drawable.time_blue;
      case DbType.TYPENUM_CURRENCY : return R.drawable.currency_blue;
      case DbType.TYPENUM_ANGLES : return R.drawable.angles_blue;
      case DbType.TYPENUM_PRESSURE : return R.drawable.pressure_blue;
      case DbType.TYPENUM_POWER : return R.drawable.power_blue;
      case DbType.TYPENUM_HEALTH : return R.drawable.health_blue;
      default : return 0;
    }
  }
}
