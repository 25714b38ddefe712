/*
 * Builds one row per conversion type, showing the icon from TypesFragment.getResourceIdForType
 * next to the type name. A fresh row is inflated on every call and convertView is not reused.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.MetricConversion.db.DbType;

import java.util.ArrayList;

public class TypeListAdapter extends ArrayAdapter {
  private Context FContext;
  private ArrayList<DbType> FItems;

  public TypeListAdapter(Context context, ArrayList<DbType> items) {
    // The layout id passed to the base class is not used because getView inflates its own row
    // layout.
    super(context, -1, items);
    FContext = context;
    FItems = items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) FContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.type_list_row, parent, false);
    ImageView imageView = rowView.findViewById(R.id.type_row_image);
    // A type number without an icon mapping gets resource id 0 from the lookup.
    imageView.setImageResource(TypesFragment.getResourceIdForType(FItems.get(position).typeNum));
    TextView textView = rowView.findViewById(R.id.type_row_text);
    textView.setText(FItems.get(position).typeName);
    return rowView;
  }
}
