package com.jalrera.MetricConversion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter used to represent the history
public class HistoryListAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * Row adapter for the history. Each row's delete button plays a slide-out animation before the
     * row is removed from the list and the database.
     */
    private Context FContext;
    private ArrayList<HistoryFragment.ConversionHistoryListItem> FItems;

    private OnItemDeleteListener FCallback;

    // Construct an Adapter for the specified items.
    // Each item has enough data to draw it appropriately

    public interface OnItemDeleteListener {
        void onHistoryDelete(int historyId);
    }

    public HistoryListAdapter(Context context, ArrayList<HistoryFragment.ConversionHistoryListItem> items) {
        // -1 is used as the resource ID because getView inflates its own rows.
        super(context, -1, items);

        FContext = context;
        // The caller's list is kept, not copied, so deletes here also change the caller's list.
        FItems = items;

        FCallback = null;
    }

    @Override
    public int getCount() {
        return FItems.size();
    }

    @Override
    public Object getItem(int position) {
        return FItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Returns the view for a specific item
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vInflater = (LayoutInflater) FContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        View vRowView = vInflater.inflate(R.layout.history_list_row, parent, false);

        // Set image on left
        ImageView vImage = vRowView.findViewById(R.id.history_row_image);
        int vTypeNum = FItems.get(position).typeNum;
        vImage.setImageResource(TypesFragment.getResourceIdForType(vTypeNum));

        // Set the description on the right
        TextView vTextView = vRowView.findViewById(R.id.history_row_text);
        vTextView.setText(FItems.get(position).itemText);

        ImageButton vDeleteButton = vRowView.findViewById(R.id.history_delete_button);

        vDeleteButton.setOnClickListener(this);

        // Set the tag of the button to be that of the item position in the list view
        vDeleteButton.setTag(position);

        return vRowView;
    }

    /** Called when the user clicks a row's delete button */
    @Override
    public void onClick(View v) {
        // The item and its history ID are captured now, because the list may change before the
        // animation ends.
        int position = (int) v.getTag();

        // Do the delete animation before removing the item

        HistoryFragment.ConversionHistoryListItem item = FItems.get(position);
        int historyId = item.historyId;

        Animation.AnimationListener vAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Remove the item from the list
                FItems.remove(item);

                // The item leaves the list first, and the model delete follows; the model's change
                // notice then reloads the whole list.
                notifyDataSetChanged();

                // Callback to delete from the model (from the database)
                if (FCallback != null)
                    FCallback.onHistoryDelete(historyId);
            }
        };

        Animation vAnimation = AnimationUtils.loadAnimation(FContext, android.R.anim.slide_out_right);
        // The slide-out animation lasts 500 ms, overriding the system default.
        vAnimation.setDuration(500);
        vAnimation.setAnimationListener(vAnimationListener);

        // Start the animation on the row
        ((View) v.getParent()).startAnimation(vAnimation);
    }

    // Add method to set the FCallback
    public void setItemDeleteListener(OnItemDeleteListener listener) {
        this.FCallback = listener;
    }


    /**
     * Replaces the backing list by reference; the list the superclass holds is not updated.
     */
    public void setItems(ArrayList<HistoryFragment.ConversionHistoryListItem> items) {
        // Update the list of conversion history strings (like if something outside of the adapter changes)
        FItems = items;

        notifyDataSetChanged();
    }

}
