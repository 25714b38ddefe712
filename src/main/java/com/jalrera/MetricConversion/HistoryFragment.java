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
 * Shows the conversion history as a list; it works like the favorites list, but is keyed by
 * historyId.
 */
public class HistoryFragment extends ListFragment implements HistoryListAdapter.OnItemDeleteListener {
    public HistoryFragment() {
    }


    public static class ConversionHistoryListItem {
        public String itemText;     // the description shown to the user
        public int typeNum;
        public int fromUnitNum;
        public int toUnitNum;
        public int historyId;
    }


    // Container Activity must implement this interface
    public interface OnItemSelectedListener {
        void onHistorySelected(int typeNum, int fromUnitNum, int toUnitNum);
    }

    private OnItemSelectedListener FCallback = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented the callback interface.
        // If not, it throws an exception
        if (context instanceof OnItemSelectedListener) {
            FCallback = (OnItemSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement HistoryFragment.OnItemSelectedListener");
        }
    }



    private DataModel FDataModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity ActivityThis = getActivity();

        // NOTE: ViewModelProviders.of(activity) refers to the ACTIVITY to which we're attached, NOT
        // to the containing FRAGMENT. Thus, if you want the lifecycle of your ViewModel to be tied
        // to the containing fragment, you should pass 'this' to ViewModelProviders.of()
        FDataModel = ViewModelProviders.of(ActivityThis).get(DataModel.class);

        final Observer<Integer> vListChangeObserver = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable final Integer vChangeFlag) {
                // Update the UI here.
                refresh();
            }
        };

        // Any change to the history in the model reloads the list through refresh().
        FDataModel.getConversionHistoryChange().observe(getViewLifecycleOwner(), vListChangeObserver);

        String vFromToFormat = getResources().getString(R.string.from_to);

        DataController vDataController = FDataModel.getDataController();

        ArrayList<ConversionHistoryListItem> vHistoryList;
        // If loading fails, the list is shown empty.
        try {
            vHistoryList = vDataController.getConversionHistoryList(vFromToFormat);
        } catch (Exception e) {
            vHistoryList = new ArrayList<ConversionHistoryListItem>();
        }

        // Now create and set the ListAdapter for this ListFragment to use
        HistoryListAdapter vAdapter = new HistoryListAdapter(ActivityThis, vHistoryList);

        this.setListAdapter(vAdapter);

        vAdapter.setItemDeleteListener(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        FCallback = null;           // since callback interface is now freed
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A click that comes after onDetach is ignored.
        if (FCallback != null) {
            // Get which history item was clicked
            ConversionHistoryListItem vItem = (ConversionHistoryListItem) l.getItemAtPosition(position);

            int typeNum = vItem.typeNum;
            int fromUnitNum = vItem.fromUnitNum;
            int toUnitNum = vItem.toUnitNum;

            // Send the appropriate arguments to the container activity
            FCallback.onHistorySelected(typeNum, fromUnitNum, toUnitNum);
        }
    }

    @Override
    public void onHistoryDelete(int historyId) {
        // A delete before the model is set is dropped.
        if (FDataModel != null)
            FDataModel.deleteConversionHistory(historyId);
    }


    /**
     * Swaps fresh history into the existing adapter; it does nothing until both the model and the
     * adapter exist.
     */
    public void refresh() {
        // Called by the conversion history change observer.

        // Reload the ListView data from the DB

        HistoryListAdapter vAdapter = (HistoryListAdapter) getListAdapter();

        if (FDataModel != null && vAdapter != null) {
            DataController vDataController = FDataModel.getDataController();

            String vFromToFormat = getResources().getString(R.string.from_to);

            ArrayList<ConversionHistoryListItem> vHistoryList;
            try {
                vHistoryList = vDataController.getConversionHistoryList(vFromToFormat);
            } catch (Exception e) {
                vHistoryList = new ArrayList<ConversionHistoryListItem>();
            }

            vAdapter.setItems(vHistoryList);
        }
    }


}
