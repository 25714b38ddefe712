/*
 * Lists the units of one conversion type and reports the unit the user taps to the parent
 * fragment. newInstance stores the type number in the arguments, which onCreate requires and
 * onActivityCreated uses to load units through the DataController held by the activity-scoped
 * DataModel. A search box filters the adapter as the user types. onListItemClick sends the type
 * number with the tapped unit's number through the callback set in onAttach and cleared in
 * onDetach.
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

// Specify arguments: TypeNum (Units* with TypeNum where TypeNum = uTypeNum)
public class FromUnitsFragment extends ListFragment {
    /**
     * Argument key for the type number; newInstance writes it, and onActivityCreated and
     * onListItemClick read it back.
     */
    public static final String ARG_TYPE_NUM = "typeNum";

    // Parent fragment must implement this interface
    public interface OnFromUnitSelectedListener {
        void onFromUnitSelected(int typeNum, int unitNum);
    }

    /**
     * Creating the fragment here is what supplies the arguments onCreate insists on; a fragment
     * constructed directly and added without arguments throws there.
     */
    public static FromUnitsFragment newInstance(int typeNum) {
        FromUnitsFragment fragment = new FromUnitsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_NUM, typeNum);
        fragment.setArguments(args);
        return fragment;
    }

    public FromUnitsFragment() {
    }

    private OnFromUnitSelectedListener FCallback = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure the parent fragment has implemented the callback interface.
        // If not, it throws an exception
        Fragment parentFragment = getParentFragment();

        // The listener is the parent fragment, not the host activity, so this fragment must be
        // nested inside a fragment that implements OnFromUnitSelectedListener.
        if (parentFragment instanceof OnFromUnitSelectedListener) {
            FCallback = (OnFromUnitSelectedListener) parentFragment;
        }
        else
        {
            throw new RuntimeException(parentFragment.toString() + " must implement OnFromUnitSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails early, because later steps read the type number from these arguments without
        // checking for them.
        if (getArguments() == null) {
            throw new RuntimeException("no args supplied to FromUnitListFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fromunits, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity vActivityThis = getActivity();

        // Get the DataController (via the data model)
        DataModel vDataModel = ViewModelProviders.of(vActivityThis).get(DataModel.class);

        DataController vDataController = vDataModel.getDataController();

        int vTypeNum = getArguments().getInt(ARG_TYPE_NUM);

        ArrayList<DbUnit> vUnitsList;
        try {
            // Any exception while loading leaves an empty list, so the screen shows no units
            // instead of crashing.
            vUnitsList = vDataController.getUnits(vTypeNum, true);
        } catch (Exception e) {
            vUnitsList = new ArrayList<DbUnit>();
        }

        // Now create and set the ListAdapter for this ListFragment to use
        UnitListAdapter vAdapter = new UnitListAdapter(vActivityThis, vUnitsList);

        this.setListAdapter(vAdapter);

        // Makes list respond to search
        EditText vSearchBox = getView().findViewById(R.id.search);

        vSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters on the box's full current text, not just the changed
                // characters.
                vAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        FCallback = null;           // since callback interface is now freed
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions come from the list's adapter, so after a search they refer to the filtered
        // rows shown.
        Object vListItem = l.getItemAtPosition(position);

        // Clicks after onDetach, or on rows that are not DbUnit objects, are ignored.
        if (FCallback != null && vListItem instanceof DbUnit) {
            // get what TypeNum was passed to us
            int vTypeNum = getArguments().getInt(ARG_TYPE_NUM);

            // Get which unit was clicked
            int unitNum = ((DbUnit) vListItem).unitNum;

            // Send the appropriate arguments to the parent fragment
            FCallback.onFromUnitSelected(vTypeNum, unitNum);
        }
    }


}
