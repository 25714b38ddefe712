/*
 * Adapts a list of units and filters it by prefix. FItems holds the full list and FFilteredItems
 * holds what is shown. getCount, getItem and getView all read FFilteredItems, so positions always
 * mean visible rows. The filter matches on a worker thread and publishes on the main thread, where
 * it swaps FFilteredItems and notifies the list.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalrera.MetricConversion.db.DbUnit;

import java.util.ArrayList;

public class UnitListAdapter extends ArrayAdapter implements Filterable {
  private Context FContext;
  private ArrayList<DbUnit> FItems;
  private ArrayList<DbUnit> FFilteredItems;

  public UnitListAdapter(Context context, ArrayList<DbUnit> items) {
    super(context, -1, items);
    FContext = context;
    FItems = items;
    // Both fields start as the same list, so every unit is shown until the first filter publishes.
    FFilteredItems = items;
  }

  @Override
  public int getCount() {
    return FFilteredItems.size();
  }

  @Override
  public Object getItem(int position) {
    return FFilteredItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions in the filtered list, so an id changes whenever the filter changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) FContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.unit_list_row, parent, false);
    TextView textView = rowView.findViewById(R.id.unit_row_text);
    textView.setText(FFilteredItems.get(position).unitName);
    return rowView;
  }

  @Override
  public android.widget.Filter getFilter() {
    return new android.widget.Filter() {
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // The cast holds because performFiltering always stores an ArrayList of DbUnit in values.
        FFilteredItems = (ArrayList<DbUnit>)results.values;
        notifyDataSetChanged();
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults oResults = new FilterResults();
        ArrayList<DbUnit> filteredList = new ArrayList<>();
        // Always filters the full list rather than the current result, so deleting characters
        // widens the match again.
        for (int i = 0; i < FItems.size(); ++i) {
          DbUnit unit = FItems.get(i);
          // Lower-cases both sides for a case-insensitive prefix test on the full name or the
          // abbreviation, e.g. "k" matches a unit abbreviated "kg". An empty search text matches
          // every unit.
          String prefix = constraint.toString().toLowerCase();
          if (unit.unitName.toLowerCase().startsWith(prefix) || unit.abbrevName.toLowerCase().startsWith(prefix)) {
            // add a copy of the matching unit
            DbUnit temp = new DbUnit();
            temp.typeNum = unit.typeNum;
            temp.unitNum = unit.unitNum;
            temp.unitName = unit.unitName;
            temp.abbrevName = unit.abbrevName;
            temp.priority = unit.priority;
            temp.isHard = unit.isHard;
            temp.pIndex = unit.pIndex;
            temp.parentPIndex = unit.parentPIndex;
            filteredList.add(temp);
          }
        }
        oResults.count = filteredList.size();
        oResults.values = filteredList;
        return oResults;
      }
    };
  }
}
