/*
 * Builds the home screen from the home feature's sorted panel list. Pinned panels go into a fixed
 * strip and the rest into a scrolling column. Panels are rebuilt from scratch on every onResume
 * and whenever the bound sync service reports that a sync has stopped. Each rebuild tears down the
 * old views, resets the background image, scale and colour, then creates each panel by its id. The
 * sync monitor is bound in onStart and unbound in onStop. A layout listener keeps the scroll
 * column's bottom padding equal to the pinned strip's height.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.HomeFeature;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.GatheringSyncServiceConnection;
import com.zenmebex.android.widget.PanelButtonsView;
import com.zenmebex.android.widget.PanelCheckinView;
import com.zenmebex.android.widget.PanelImageView;
import com.zenmebex.android.widget.PanelMessageView;
import com.zenmebex.android.widget.PanelPhotoView;
import com.zenmebex.android.widget.PanelSpacerView;
import com.zenmebex.android.widget.PanelTitleView;
import com.zenmebex.android.widget.PanelTweetView;
import com.zenmebex.android.widget.PanelView;
import com.zenmebex.android.widget.PhonePanel;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class HomePhonePanelActivity extends SlidingMenuActivity {

    /**
     * Created in onCreate, and only bound to the sync service between onStart and onStop.
     */
    SyncMonitor syncMonitor;

    FrameLayout rootView;
    LinearLayout pinnedPanels;
    LinearLayout scrollPanels;
    ScrollView scrollView;

    /**
     * Panel views created by the current build; cleared in removePanels so views from an earlier
     * build aren't kept.
     */
    List<PanelView> views=new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_phone);
        setTitle("");
        rootView=(FrameLayout) findViewById(R.id.home_phone_root);
        scrollView=(ScrollView) findViewById(R.id.scroll_view);
        scrollPanels=(LinearLayout) findViewById(R.id.scroll_panels);
        pinnedPanels=(LinearLayout) findViewById(R.id.pinned_panels);
        // The strip's height is only known after layout, so padding is recomputed on every layout
        // change of the strip and not just once in addPanels.
        pinnedPanels.addOnLayoutChangeListener(
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                updatePinnedView();
            });
        syncMonitor=new SyncMonitor(this);
    }

    /**
     * Rebuilds the panels each time a sync stops, so freshly synced data is shown; the start of a
     * sync is ignored.
     */
    public class SyncMonitor extends GatheringSyncServiceConnection {

        protected Activity activity;

        public SyncMonitor(final Activity a) {
            super(a, false);
            activity=a;
        }

        @Override
        protected void onSyncStarted(final GatheringSyncService service) {

        }

        @Override
        protected void onSyncStopped(final GatheringSyncService service) {
            reloadPanels();
        }
    }


    @Override protected void onResume() {
        super.onResume();
        reloadPanels();
    }

    /**
     * Order matters: old panels are removed before new ones are added, otherwise each reload would
     * append a second copy of every panel.
     */
    void reloadPanels() {
        removePanels();
        HomeFeature homeFeature=getHomeFeature();
        WebImageView backgroundImage=(WebImageView) findViewById(R.id.background_image);
        backgroundImage.setImageURL(homeFeature.getHomeBackgroundImage().getUrl());
        // Fill crops the image to cover the screen; otherwise it is scaled to fit whole, leaving
        // the root's background colour visible around it.
        if (homeFeature.getHomeBackgroundFill()) {
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Colour comes from the gathering design's colour map under the key "home_background".
        rootView.setBackgroundColor(getGatheringDesign().getColors().getColor("home_background"));
        addPanels();
    }

    /**
     * Walks the view tree depth-first, clearing each background drawable's callback so the
     * drawable no longer holds a reference to its view. Each group's children are removed only
     * after all of them have been visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are removed after this loop, not inside it, because removing while
            // iterating would shift the indexes and skip views.
            for (int i=0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    void removePanels() {
        views.clear();
        unbindDrawables(scrollPanels);
        unbindDrawables(pinnedPanels);
    }

    void addPanels() {
        // Panels arrive already sorted, so adding them in list order fixes their on-screen order
        // within each container.
        List<PhonePanel> panels=getHomeFeature().getSortedPanels();
        for (int i=0; i < panels.size(); i++) {
            PhonePanel panel=panels.get(i);
            if (panel.pinned) {
                addPinnedPanel(panel);
            } else {
                addScrollPanel(panel);
            }
        }
        // Applies visibility and padding right away. If the strip hasn't been laid out yet,
        // getHeight may still be stale until the layout listener fires.
        updatePinnedView();
    }

    void updatePinnedView() {
        // Example: with one pinned panel and a strip 120 px tall, the scroll column gets 120 px
        // bottom padding so its last panel can scroll clear of the strip. With none pinned, the
        // strip is GONE and the padding is 0.
        if (pinnedPanels.getChildCount() > 0) {
            int height=pinnedPanels.getHeight();
            pinnedPanels.setVisibility(View.VISIBLE);
            scrollPanels.setPadding(0, 0, 0, height);
        } else {
            pinnedPanels.setVisibility(View.GONE);
            scrollPanels.setPadding(0, 0, 0, 0);
        }
    }

    void addPinnedPanel(PhonePanel panel) {
        addPanel(pinnedPanels, panel);
    }

    void addScrollPanel(PhonePanel panel) {
        addPanel(scrollPanels, panel);
    }

    @Override public String getNotePath() {
        return "home";
    }

    @Override public String getNoteTitle() {
        return "Home";
    }

    /**
     * Chooses the panel class by panel.id. Each view is constructed with the parent container and
     * the design's colour map, and then recorded in views. An id matching none of the eight cases
     * creates nothing, so unknown panel types are skipped without error.
     */
    void addPanel(ViewGroup parent, PhonePanel panel) {
        switch (panel.id) {
            case "spacer":
                PanelSpacerView spacerPanelView=new PanelSpacerView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(spacerPanelView);
                break;
            case "titles":
                PanelTitleView titlePanelView=new PanelTitleView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(titlePanelView);
                break;
            case "images":
                PanelImageView imagePanelView=new PanelImageView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(imagePanelView);
                break;
            case "messages":
                PanelMessageView messagePanelView=new PanelMessageView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(messagePanelView);
                break;
            case "checkin":
                PanelCheckinView panelCheckinView=new PanelCheckinView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(panelCheckinView);
                break;
            case "twitter":
                PanelTweetView panelTweetView=new PanelTweetView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(panelTweetView);
                break;
            case "photos":
                PanelPhotoView panelPhotoView=new PanelPhotoView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(panelPhotoView);
                break;
            case "buttons":
                PanelButtonsView panelButtonsView=new PanelButtonsView(
                    parent.getContext(),
                    panel,
                    parent,
                    getGatheringDesign().getColors());
                views.add(panelButtonsView);
                break;
        }
    }

    /**
     * Paired with unbindFromService in onStop, so the binding lasts only while the activity is
     * started.
     */
    @Override protected void onStart() {
        super.onStart();
        syncMonitor.bindToService();
    }

    @Override protected void onStop() {
        super.onStop();
        syncMonitor.unbindFromService();
    }
}
