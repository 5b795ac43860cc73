/*
 * Base settings for one app feature as read from JSON, plus two switches on the type string.
 * getActivityClass picks the screen to open, and getFeatureClass picks the subclass to deserialise
 * into. SlidingMenuActivity uses a feature's label, id and activity class to build and launch its
 * menu rows.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.zenmebex.android.activities.EventListActivity;
import com.zenmebex.android.activities.HomePhonePanelActivity;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.activities.PhotoListActivity;
import com.zenmebex.android.activities.PostListActivity;
import com.zenmebex.android.activities.ProfileFeatureActivity;
import com.zenmebex.android.activities.QrActivity;
import com.zenmebex.android.activities.RegistrationActivity;
import com.zenmebex.android.activities.SiteMapListActivity;

public class Feature {
    long id;
    String type;
    String label;
    String icon;
    boolean enabled;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Looks up the icon name as a drawable in this app's package. getIdentifier returns 0 when no
     * such drawable exists.
     */
    public int getIconDrawableId(Context context) {
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    public Class getActivityClass() {
        // Types without a case return null, and a null type makes the switch throw
        // NullPointerException.
        switch (type) {
            case "home": return HomePhonePanelActivity.class;
            case "messages": return MessageActivity.class;
            case "posts": return PostListActivity.class;
            case "photos": return PhotoListActivity.class;
            case "site_maps": return SiteMapListActivity.class;
            case "qr": return QrActivity.class;
            case "registration": return RegistrationActivity.class;
            case "profile": return ProfileFeatureActivity.class;
            case "events": return EventListActivity.class;
            default: return null;
        }
    }

    public Loader<Cursor> createBadgeLoader(Context context, Gathering gathering) {
        // The base class supplies no badge loader.
        return null;
    }

    /**
     * Types without a case, including unknown ones, deserialise as BasicFeature. The two switches
     * do not cover the same types: "site_maps" has a screen but no subclass of its own.
     */
    static Class<? extends Feature> getFeatureClass(String type) {
        switch (type) {
            case "home": return HomeFeature.class;
            case "messages": return MessagesFeature.class;
            case "profile": return ProfileFeature.class;
            case "qr": return QrFeature.class;
            case "events": return EventsFeature.class;
            case "registration": return RegistrationFeature.class;
            case "posts": return PostsFeature.class;
            case "photos": return PhotosFeature.class;
            default: return BasicFeature.class;
        }
    }
}
