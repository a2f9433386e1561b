/*
 * Shows saved test results as text rows and reports touches on the list to a Callback, so the host
 * can pause paging. changeUnit rebuilds the whole list from MyDatabase on every call. onCreateView
 * calls it once, and calling it again picks up a new unit or new rows. Without a callback, touches
 * are simply not reported.
 */
package com.alrilia.internetspeedtest.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.dataset.MySettings;
import com.alrilia.internetspeedtest.model.database.MyDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The history page: the newest tests of MyDatabase, at most MySettings.getLimitHistory of them,
 * with speeds in MySettings.getUnit.
 */
public class FragmentHistory extends Fragment {

    public interface Callback {
        /**
         * Called with false when a touch on the list starts, and with true when it ends or is
         * cancelled.
         */
        void onHistoryListItemTouch(boolean enabled);
    }

    private Callback callback;
    private View view;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);
        view.findViewById(R.id.lv_history).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Paging stays off while a row is touched, so a sideways drag scrolls the row and
                // not the pager.
                if (callback != null) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        callback.onHistoryListItemTouch(false);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        callback.onHistoryListItemTouch(true);
                    }
                }
                // Returning false leaves the event to the ListView, so scrolling and row taps
                // still work.
                return false;
            }
        });
        changeUnit();
        return view;
    }

    /**
     * Reads the rows again and shows them in the current unit.
     */
    public void changeUnit() {
        if (view == null) {
            // Before onCreateView there are no views to fill; the rows are read when the view is
            // made.
            return;
        }
        String unit = MySettings.getUnit(requireContext());
        List<String> rows = new ArrayList<>();
        // requireContext throws if the fragment is not attached, so this method must run only
        // while it is.
        Cursor cursor = MyDatabase.getInstance(requireContext()).getHistory(MySettings.getLimitHistory(requireContext()));
        try {
            // The columns follow getHistory's select: 0 is date, 1 is ping, 2 is download and 3 is
            // upload.
            while (cursor.moveToNext()) {
                rows.add(getString(R.string.history_row, cursor.getString(0), cursor.getInt(1),
                        inUnit(cursor.getDouble(2), unit), inUnit(cursor.getDouble(3), unit), unit));
            }
        } finally {
            cursor.close();
        }
        ((ListView) view.findViewById(R.id.lv_history)).setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        // The empty-history text shows only when no row was read.
        view.findViewById(R.id.tv_no_history).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Speeds are stored in Mbps: 1 Mbps is 1/8 MB/s and 125 KB/s.
     */
    private static double inUnit(double mbps, String unit) {
        // For example, 40 Mbps is 5 MB/s or 5000 KB/s. Any other unit string leaves the value in
        // Mbps.
        switch (unit) {
            case "MB/s":
                return mbps / 8;
            case "KB/s":
                return mbps * 125;
            default:
                return mbps;
        }
    }
}
