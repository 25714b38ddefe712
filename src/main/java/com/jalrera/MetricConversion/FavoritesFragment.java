package com.jalrera.MetricConversion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

/**
 * Shows the saved favorites as a list; a click hands the favorite's type and units to the host
 * activity, and a delete from the adapter is passed on to the shared data model.
 */
public class FavoritesFragment extends ListFragment implements FavoriteListAdapter.OnItemDeleteListener {
    public FavoritesFragment() {}

    /**
     * One row of the favorites list. favoriteId is the key handed back to the data model when the
     * row is deleted.
     */
    public static class FavoritesListItem {
        public String itemText;     // the description shown to the user
        public int typeNum;
        public int fromUnitNum;
        public int toUnitNum;
        public int favoriteId;
    }

    // Container Activity must implement this interface
    public interface OnItemSelectedListener {
        void onFavoriteSelected(int typeNum, int fromUnitNum, int toUnitNum);
    }

    private OnItemSelectedListener FCallback = null;

    /**
     * Attaching to an activity that doesn't implement OnItemSelectedListener fails at once, rather
     * than on the first click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented the callback interface.
        // If not, it throws an exception
        if (context instanceof OnItemSelectedListener) {
            FCallback = (OnItemSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FavoritesFragment.OnItemSelectedListener");
        }
    }

    private DataModel FDataModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity ActivityThis = getActivity();

        // NOTE: ViewModelProviders.of(activity) refers to the ACTIVITY to which we're attached, NOT
        // to the containing FRAGMENT. Thus, if you want the lifecycle of your ViewModel to be tied
        // to the containing fragment, you should pass 'this' to ViewModelProviders.of()
        FDataModel = ViewModelProviders.of(ActivityThis).get(DataModel.class);

        // Any change to the favorites in the model reloads the whole list from the data
        // controller.
        final Observer<Integer> vListChangeObserver = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable final Integer vChangeFlag) {
                // Update the UI here.
                refresh();
            }
        };

        // Observing with the view as the owner stops updates once the view is destroyed.
        FDataModel.getFavoritesChange().observe(getViewLifecycleOwner(), vListChangeObserver);

        DataController vDataController = FDataModel.getDataController();

        String vFromToFormat = getResources().getString(R.string.from_to);

        ArrayList<FavoritesListItem> vFavoritesList;
        // If loading fails, the list is shown empty rather than letting the fragment crash.
        try {
            vFavoritesList = vDataController.getAllFavorites(vFromToFormat);
        } catch (Exception e) {
            vFavoritesList = new ArrayList<FavoritesListItem>();
        }

        // Now create and set the ListAdapter for this ListFragment to use
        FavoriteListAdapter vAdapter = new FavoriteListAdapter(ActivityThis, vFavoritesList);

        this.setListAdapter(vAdapter);

        // The delete listener is set after the adapter is built, so a delete can only be forwarded
        // once both exist.
        vAdapter.setItemDeleteListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback makes clicks after detach do nothing.
        FCallback = null;           // since callback interface is now freed
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A click that comes after onDetach is ignored.
        if (FCallback != null) {
            // Get which favorite was clicked.
            FavoritesListItem vItem = (FavoritesListItem) l.getItemAtPosition(position);

            int typeNum = vItem.typeNum;
            int fromUnitNum = vItem.fromUnitNum;
            int toUnitNum = vItem.toUnitNum;

            // Send the appropriate arguments to the container activity
            FCallback.onFavoriteSelected(typeNum, fromUnitNum, toUnitNum);
        }
    }

    @Override
    public void onFavoriteDelete(int favoriteId) {
        // A delete before onActivityCreated has set the model is dropped.
        if (FDataModel != null)
            FDataModel.deleteFavorite(favoriteId);
    }

    /**
     * Swaps a fresh list into the existing adapter instead of building a new adapter. It does
     * nothing until both the model and the adapter have been set.
     */
    public void refresh() {
        // Called by the favorites change observer.

        // Reload the ListView data from the DB

        FavoriteListAdapter vAdapter = (FavoriteListAdapter) getListAdapter();

        if (FDataModel != null && vAdapter != null) {
            DataController vDataController = FDataModel.getDataController();

            String vFromToFormat = getResources().getString(R.string.from_to);

            ArrayList<FavoritesListItem> vFavoritesList;
            try {
                vFavoritesList = vDataController.getAllFavorites(vFromToFormat);
            } catch (Exception e) {
                vFavoritesList = new ArrayList<FavoritesListItem>();
            }

            vAdapter.setItems(vFavoritesList);
        }
    }


}
