/*
 * Loads the bundled server list from an XML resource into a shared static list that other code
 * reads.
 */
package com.alrilia.internetspeedtest.service;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.alrilia.internetspeedtest.R;
import com.alrilia.internetspeedtest.model.object.Server;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class ParseData {
    /**
     * The servers of res/xml/servers.xml, in file order. Empty until loadServerList has run, and
     * never null.
     */
    public static List<Server> serverList = new ArrayList<>();

    public static void loadServerList(Context context) {
        List<Server> servers = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.servers);
        try {
            // Walks the pull-parser events from the current one to END_DOCUMENT. Only start tags
            // named server become entries; everything else is skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("server")) {
                    servers.add(new Server(parser.getAttributeValue(null, "host"),
                            parser.getAttributeValue(null, "sponsor"),
                            parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "country"),
                            Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon"))));
                }
            }
        } catch (Exception e) {
            // Any failure ends the walk, for example a missing lat attribute that makes
            // parseDouble throw. The servers read before the failure are still kept.
            e.printStackTrace();
        } finally {
            parser.close();
        }
        // A new list replaces the old one, so a list that other code already holds is never
        // changed by a reload.
        serverList = servers;
    }
}
