/*
 * A map page that merges three inputs: the user's location and nearby servers from setLocation,
 * the chosen server from changeServer, and the IP texts from setContentIP. Each setter stores its
 * data and calls show. show writes the texts when the view exists and redraws the markers when
 * both the map and a location are present, so the inputs may arrive in any order. The server sheet
 * is the lv_servers list, switched between VISIBLE and GONE.
 */
package com.alrilia.internetspeedtest.view.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.model.object.Server;
import com.alrilia.internetspeedtest.view.activity.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map page: the user and the ten nearest servers on a map, the current server marked apart,
 * and below it the location, the current server and the IPs. Tapping the server opens the sheet of
 * the ten nearest servers; a pick there is sent to MainActivity as action_change_server.
 */
public class FragmentMap extends Fragment implements OnMapReadyCallback {
    private MapView mapView;
    private GoogleMap googleMap;
    private Location location;
    /**
     * Starts empty, so the sheet and the markers work before setLocation has run.
     */
    private List<Server> top10Servers = new ArrayList<>();
    private Server currentServer;
    /**
     * These start empty, so show prints the labels with blank values until the setters fill them.
     */
    private String serverIP = "", externalIP = "", serverName = "", serverLocation = "";
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = view.findViewById(R.id.map_view);
        // MapView needs its lifecycle calls forwarded by hand. onCreate must come before
        // getMapAsync, and the overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        final ListView lvServers = view.findViewById(R.id.lv_servers);
        view.findViewById(R.id.tv_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> rows = new ArrayList<>();
                // Rows are built in top10Servers order, so a row's position is the index used when
                // a server is picked.
                for (Server server : top10Servers) {
                    rows.add(server.getSponsor() + "\n" + server.getName() + ", " + server.getCountry());
                }
                lvServers.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
                lvServers.setVisibility(View.VISIBLE);
            }
        });
        lvServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the sheet closes and a broadcast is sent here; currentServer and the
                // markers change only when changeServer is called.
                closeSweetSheet();
                Intent intent = new Intent("action_change_server");
                intent.putExtra("intent_send_host", top10Servers.get(position).getHost());
                requireContext().sendBroadcast(intent);
            }
        });
        // Fills the texts from values stored before this view existed.
        show();
        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The map may arrive after setLocation, so markers that were held back for it are drawn
        // now.
        this.googleMap = googleMap;
        showMarkers();
    }

    /**
     * nearestServer must not be null, because changeServer reads its fields.
     */
    public void setLocation(Location location, List<Server> top10Servers, List<MainActivity.IdleObject> servers, Server nearestServer) {
        this.location = location;
        this.top10Servers = top10Servers;
        changeServer(nearestServer);
    }

    public void changeServer(Server server) {
        currentServer = server;
        serverName = server.getSponsor();
        // These labels last until setContentIP overwrites them, so whichever of the two runs last
        // decides what tv_server shows.
        serverLocation = server.getName().concat(", ").concat(server.getCountry());
        show();
    }

    public void setContentIP(String serverIP, String externalIP, String serverName, String serverLocation) {
        this.serverIP = serverIP;
        this.externalIP = externalIP;
        this.serverName = serverName;
        this.serverLocation = serverLocation;
        show();
    }

    public boolean isSweetSheetShow() {
        // This is false before the view exists.
        return view != null && view.findViewById(R.id.lv_servers).getVisibility() == View.VISIBLE;
    }

    public void closeSweetSheet() {
        if (view != null) {
            view.findViewById(R.id.lv_servers).setVisibility(View.GONE);
        }
    }

    private void show() {
        if (view == null) {
            return;
        }
        if (location != null) {
            ((TextView) view.findViewById(R.id.tv_location)).setText(getString(R.string.your_location, location.getLatitude(), location.getLongitude()));
        }
        ((TextView) view.findViewById(R.id.tv_server)).setText(serverName + "\n" + serverLocation);
        ((TextView) view.findViewById(R.id.tv_ip)).setText(getString(R.string.server_ip, serverIP) + "\n" + getString(R.string.external_ip, externalIP));
        showMarkers();
    }

    private void showMarkers() {
        // Markers are drawn only once both the map and a location exist, so the later of
        // onMapReady and setLocation draws them.
        if (googleMap == null || location == null) {
            return;
        }
        // Clearing first stops repeated calls from stacking duplicate markers.
        googleMap.clear();
        LatLng user = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(user)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        for (Server server : top10Servers) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(server.getLatitude(), server.getLongitude()))
                    .title(server.getSponsor())
                    .icon(BitmapDescriptorFactory.defaultMarker(server == currentServer ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE)));
        }
        // The camera centers on the user rather than on the servers.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user, 5));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed together with the fragment's view, because onCreateView makes a new
        // MapView each time.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // mapView is null before onCreateView has run.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
