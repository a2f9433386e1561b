/*
 * Fills the switch from MySettings and then attaches its listener. After that, every flip saves
 * the new state, disables the switch and broadcasts, in that order.
 */
package com.alrilia.internetspeedtest.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.dataset.MySettings;

/**
 * The settings page: the notification switch. A change is saved and sent to MainActivity, and the
 * switch stays disabled until MainActivity reports through isNotiReady that it has been applied.
 */
public class FragmentSetting extends Fragment {
    private Switch swNotification;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        swNotification = view.findViewById(R.id.sw_notification);
        // The saved state is set before the listener is attached, so restoring it sends no
        // broadcast.
        swNotification.setChecked(MySettings.isNotiOn(requireContext()));
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MySettings.setNoti(requireContext(), isChecked);
                // The switch is disabled so a second flip cannot be broadcast before the first one
                // has been applied.
                swNotification.setEnabled(false);
                Intent intent = new Intent("action_notification");
                intent.putExtra("intent_is_noti_on", isChecked);
                requireContext().sendBroadcast(intent);
            }
        });
        return view;
    }

    public void isNotiReady(boolean ready) {
        // Before onCreateView there is no switch, and the call is ignored.
        if (swNotification != null) {
            swNotification.setEnabled(ready);
        }
    }
}
