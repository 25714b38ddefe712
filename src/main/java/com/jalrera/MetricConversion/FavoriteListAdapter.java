/*
 * Binds a list of favorites to rows that show a type icon and text, each with a delete button. A
 * click on that button slides its row out over 500 ms, then removes the item from the list,
 * refreshes the view and reports the favorite's id to the OnItemDeleteListener. The adapter keeps
 * a reference to the list it is given, so removals change the caller's list as well.
 */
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

public class FavoriteListAdapter extends ArrayAdapter implements View.OnClickListener {

    private Context FContext;
    private ArrayList<FavoritesFragment.FavoritesListItem> FItems;
    private OnItemDeleteListener FCallback;

    public interface OnItemDeleteListener {
        public void onFavoriteDelete(int favoriteId);
    }

    public FavoriteListAdapter(Context context,
                               ArrayList<FavoritesFragment.FavoritesListItem> items) {
        // -1 is passed as the row resource because getView inflates favorite_list_row itself.
        super(context, -1, items);
        FContext = context;
        FItems = items;
    }

    /**
     * getCount and getItem read FItems, so after setItems the adapter shows the new list rather
     * than the one given to the superclass.
     */
    @Override
    public int getCount() {
        return this.FItems.size();
    }

    @Override
    public Object getItem(int i) {
        return this.FItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; the favorite's own id is only passed to the delete
        // listener.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call instead of reusing the view argument.
        LayoutInflater inflater = (LayoutInflater) FContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.favorite_list_row, viewGroup, false);

        ImageView typeIcon = rowView.findViewById(R.id.favorite_row_image);
        typeIcon.setImageResource(TypesFragment.getResourceIdForType(
                this.FItems.get(i).typeNum));

        TextView typeName = rowView.findViewById(R.id.favorite_row_text);
        typeName.setText(this.FItems.get(i).itemText);

        ImageButton deleteButton = rowView.findViewById(R.id.favorite_delete_button);
        deleteButton.setOnClickListener(this);
        // The tag carries the row position to onClick, which reads it back as an Integer.
        deleteButton.setTag(i);

        return rowView;
    }

    @Override
    public void onClick(View view) {
        // The button's parent view is what slides out.
        final View animationView = (View)view.getParent();
        final int position = (Integer)view.getTag();
        // The item and its id are captured now, because the list may change before the animation
        // ends.
        final FavoritesFragment.FavoritesListItem favorite = this.FItems.get(position);
        final int favoriteId = favorite.favoriteId;

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item captured at click time is removed after 500 ms, wherever it now is.
                FItems.remove(favorite);
                notifyDataSetChanged();

                // Without a listener the item is removed only from the list, and no one is told.
                if(FCallback != null) {
                    FCallback.onFavoriteDelete(favoriteId);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation slideOutAnimation = AnimationUtils.loadAnimation(FContext,
                android.R.anim.slide_out_right);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setAnimationListener(animationListener);
        animationView.startAnimation(slideOutAnimation);
    }

    public void setItemDeleteListener(OnItemDeleteListener listener){
        FCallback = listener;
    }

    public void setItems(ArrayList<FavoritesFragment.FavoritesListItem> items) {
        this.FItems = items;
        this.notifyDataSetChanged();
    }

}
