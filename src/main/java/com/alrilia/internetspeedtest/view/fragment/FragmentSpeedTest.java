/*
 * Holds the server and IP texts in fields and writes them to the views when those exist. Every
 * setter stores first and then shows, and onCreateView replays all stored values, so the calls may
 * come before or after the view is made.
 */
package com.alrilia.internetspeedtest.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.dataset.MySettings;
import com.alrilia.internetspeedtest.model.object.Server;

/**
 * The speed-test page: the chosen server, the server and external IPs, and the results with
 * their unit. What it is given before its view exists is shown once the view is made.
 */
public class FragmentSpeedTest extends Fragment {
    private Server server;
    private String serverIP = "", externalIP = "";
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_speed_test, container, false);
        // Replays whatever was set before the view existed, then shows the current unit and zeroed
        // results.
        showServer();
        showIP();
        changeUnit();
        resetObject();
        return view;
    }

    public void setNearestServer(Server server) {
        // Behaves the same as changeServer; the nearest server is shown like any other choice.
        changeServer(server);
    }

    public void changeServer(Server server) {
        this.server = server;
        // With no view yet the server is only stored, and onCreateView shows it later.
        showServer();
    }

    public void setContentIP(String serverIP, String externalIP) {
        this.serverIP = serverIP;
        this.externalIP = externalIP;
        showIP();
    }

    public void changeUnit() {
        if (view != null) {
            // The unit is read on each call, so calling this after the setting changes relabels
            // both results. The numbers themselves are not converted here.
            String unit = MySettings.getUnit(requireContext());
            ((TextView) view.findViewById(R.id.tv_download_unit)).setText(unit);
            ((TextView) view.findViewById(R.id.tv_upload_unit)).setText(unit);
        }
    }

    /**
     * Clears the results; the server and the IPs stay.
     */
    public void resetObject() {
        // Ping goes through the ping_ms format with 0 as its value, while download and upload
        // become bare zeros next to their unit labels.
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_ping)).setText(getString(R.string.ping_ms, "0"));
            ((TextView) view.findViewById(R.id.tv_download)).setText("0");
            ((TextView) view.findViewById(R.id.tv_upload)).setText("0");
        }
    }

    private void showServer() {
        // Needs both a view and a server; until a server is given, the layout's own texts stay.
        if (view != null && server != null) {
            ((TextView) view.findViewById(R.id.tv_sponsor)).setText(server.getSponsor());
            ((TextView) view.findViewById(R.id.tv_server_location)).setText(server.getName().concat(", ").concat(server.getCountry()));
        }
    }

    private void showIP() {
        // Before setContentIP the values are empty, so only the labels show.
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_server_ip)).setText(getString(R.string.server_ip, serverIP));
            ((TextView) view.findViewById(R.id.tv_external_ip)).setText(getString(R.string.external_ip, externalIP));
        }
    }
}
