/*
 * Turns the app's config.xml into preferences, a list of plugin entries and a launch URL.
 * parse(Context) finds the resource, puts the allow-list entry first, then streams the XML through
 * handleStartTag and handleEndTag. A feature tag's name and its android-package param are held in
 * fields until the feature's end tag adds them as one entry. The content tag's src goes through
 * the PathParser given at construction, which is DefaultParser unless a caller supplies another.
 */
package org.apache.cordova;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads res/xml/config.xml: preferences, plugin features and the content src, which a PathParser
 * turns into the launch URL. Stands in for Cordova's own parser of this name.
 */
public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private final PathParser pathParser;
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
    private String launchUrl;
    /**
     * service and pluginClass carry values from a feature's start tag to its end tag.
     */
    private String service;
    private String pluginClass;

    public ConfigXmlParser() {
        this(new DefaultParser());
    }

    public ConfigXmlParser(PathParser pathParser) {
        this.pathParser = pathParser;
    }

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void parse(Context action) {
        // getIdentifier returns 0 when no such resource exists.
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            LOG.e(TAG, "res/xml/config.xml is missing!");
            return;
        }
        // Cordova's built-in allow list reads <access> and <allow-navigation> itself
        pluginEntries.add(new PluginEntry("CordovaAllowListPlugin", "org.apache.cordova.AllowListPlugin", true));
        parse(action.getResources().getXml(id));
    }

    public void parse(XmlPullParser xml) {
        try {
            // Starts at START_DOCUMENT; only start and end tags are acted on.
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    handleStartTag(xml);
                } else if (eventType == XmlPullParser.END_TAG) {
                    handleEndTag(xml);
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Reading stops at the first error and keeps whatever was gathered so far.
            LOG.e(TAG, "config.xml could not be read", e);
        }
    }

    public void handleStartTag(XmlPullParser xml) {
        String name = xml.getName();
        if (name.equals("feature")) {
            service = xml.getAttributeValue(null, "name");
        } else if (name.equals("param") && "android-package".equals(xml.getAttributeValue(null, "name"))) {
            pluginClass = xml.getAttributeValue(null, "value");
        } else if (name.equals("preference")) {
            prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
        } else if (name.equals("content")) {
            // Stays null when config.xml has no content tag.
            launchUrl = pathParser.parse(xml.getAttributeValue(null, "src"));
        }
    }

    public void handleEndTag(XmlPullParser xml) {
        if (xml.getName().equals("feature")) {
            pluginEntries.add(new PluginEntry(service, pluginClass, false));
        }
    }

    /**
     * Turns config.xml's content src into the launch URL.
     */
    public interface PathParser {
        String parse(String src);
    }

    public static class DefaultParser implements PathParser {
        @Override
        public String parse(String src) {
            // Resolves against the APK's assets/www folder, so index.html becomes that folder's
            // index.html.
            return "file:///android_asset/www/" + src;
        }
    }
}
