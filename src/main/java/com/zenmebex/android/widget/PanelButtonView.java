/*
 * Builds a tappable tile for one feature: a tinted icon above a centred label, plus a red count
 * badge when the feature has one. The three-argument constructor creates the icon and label and
 * wires the click. It also registers this view as a loader callback through the hosting Activity's
 * support LoaderManager, so the context must be that Activity. setSize then builds the layout tree
 * around the icon and label. Each load result from the feature's badge loader replaces any earlier
 * badge inside containerLayout. Tapping the tile broadcasts a local feature-switch intent and then
 * starts the feature's activity.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.util.UI;

import java.util.Random;

public class PanelButtonView extends RelativeLayout implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Source of the icon, label, target activity, type, id and badge loader; only the three-argument
   * constructor assigns it.
   */
  Feature feature;
  /**
   * Created in setSize and null until then; while it is null, onLoadFinished builds no badge and
   * records nothing.
   */
  RelativeLayout containerLayout;
  ImageView icon;
  TextView label;
  /**
   * The dummy anchor and badge currently shown, kept so the next load result can remove them
   * before adding replacements.
   */
  View badgeDummyView;
  TextView badgeView;

  /**
   * Leaves feature, icon and label unset, so openFeature and setSize depend on the other
   * constructor having been used.
   */
  public PanelButtonView(Context context) {
    super(context);
  }

  public PanelButtonView(Context context, Feature feature, int textColor) {
    super(context);

    this.feature = feature;

    removeAllViews();

    // Create our feature icon/label
    int iconImage = feature.getIconDrawableId(getContext());
    icon = new ImageView(getContext());
    icon.setImageResource(iconImage);
    // SRC_ATOP keeps the drawable's own alpha shape but paints every visible pixel in textColor,
    // so icon and label share one colour.
    icon.getDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

    label = new TextView(context);
    label.setMaxLines(2);
    label.setTextColor(textColor);
    label.setGravity(Gravity.CENTER);
    label.setText(feature.getLabel());
    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);   //fixed feature label text size regardless of customized row height

    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFeature();
      }
    });

    // Set up our badge content.
    int loaderId = ((Activity) getContext()).generateLoaderId();
    ((Activity) getContext()).getSupportLoaderManager().initLoader(loaderId, null, this);
  }

  /**
   * The local broadcast goes out before the activity starts, so receivers see the switch before
   * the new screen appears; the extras carry the feature's type and id under fixed keys.
   */
  void openFeature() {
    Intent intent = new Intent();
    intent.setAction(FeatureActivity.ACTION_SWITCH_FEATURE);
    BroadcastUtils.sendLocal(getContext(), intent);

    Intent i = new Intent(getContext(), feature.getActivityClass());
    i.putExtra("feature_type", feature.getType());
    i.putExtra("feature_id", feature.getId());
    getContext().startActivity(i);
  }

  /**
   * Sizes this view to w by h pixels and nests the icon and label inside containerLayout, which is
   * vertically centred. The icon area takes half of h minus 18dp. For example, with h = 200 px at
   * density 2, the padding is 36, contentHeight is 164 and the icon area is 82 px tall.
   */
  public void setSize(int w, int h) {
    // Label height in raw pixels, applied without any dp conversion.
    int textHeight = 99;
    int padding = UI.dpToPx(getContext(), 18);
    int contentHeight = h - padding;

    // Main layout
    setLayoutParams(new RelativeLayout.LayoutParams(w, h));

    // Layout for vertical centering of columns
    containerLayout = new RelativeLayout(getContext());

    containerLayout.setPadding(0, UI.dpToPx(getContext(), 8), 0, 0);

    RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    containerLayout.setLayoutParams(containerLayoutParams);

    // Layout for the icon
    RelativeLayout iconLayout = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight / 2
    );

    // The label parent's BELOW rule refers to the icon layout by id, so the layout needs one;
    // nextInt(20001) + 12000 gives an id from 12000 to 32000 inclusive.
    Random rand = new Random();
    int randomIntTag = rand.nextInt(20001) + 12000;
    iconLayout.setId(randomIntTag);

    iconLayout.setLayoutParams(iconLayoutParams);
    iconLayout.addView(icon);

    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    // Pinning the icon to the bottom of its half-height box puts it directly above the label,
    // whatever the icon's own height.
    iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    icon.setLayoutParams(iconParams);

    // Layout for the label container
    RelativeLayout labelParent = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams labelParentParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    labelParentParams.addRule(RelativeLayout.BELOW, iconLayout.getId());
    labelParent.setLayoutParams(labelParentParams);
    labelParent.addView(label);

    RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, textHeight
    );
    label.setLayoutParams(labelParams);

    // Add elements to container
    containerLayout.addView(iconLayout);
    containerLayout.addView(labelParent);

    // Add container to self
    addView(containerLayout);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The loader is tied to the application's active gathering at the moment the loader is
    // created.
    return feature.createBadgeLoader(getContext(), ((Activity) getContext()).getGDApplication().getActiveGathering());
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The badge text is column 0 of the first row; an empty cursor yields null and so no badge.
    String text = data.moveToFirst() ? data.getString(0) : null;

    // A count of "0" is treated like no data, so any badge from an earlier result is removed and
    // no new badge is drawn.
    if ("0".equals(text)) {
      text = null;
    }

    if (containerLayout != null) {
      containerLayout.removeView(badgeDummyView);
      containerLayout.removeView(badgeView);
    }

    if (text != null) {

      // A dummy view so we can force the badge to the center right of the label
      RelativeLayout.LayoutParams dummyViewParams = new RelativeLayout.LayoutParams(
          0, 0
      );
      // A 0×0 view centred in the container serves as an anchor; the badge's RIGHT_OF rule plus
      // its 6dp left and 10dp top margins put the badge just right of and below the centre. The
      // anchor's id comes from nextInt(32001) + 32000, a value from 32000 to 64000.
      dummyViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

      View dummyView = new View(getContext());

      Random rand = new Random();
      int randomIntTag = rand.nextInt(32001) + 32000;
      dummyView.setId(randomIntTag);

      // Badge count.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      layoutParams.setMargins(
          UI.dpToPx(getContext(), 6),
          UI.dpToPx(getContext(), 10),
          0,
          0
      );
      layoutParams.addRule(RelativeLayout.RIGHT_OF, dummyView.getId());

      GradientDrawable shapeDrawable = new GradientDrawable();
      shapeDrawable.setColor(Color.RED);
      // A 50 px radius is larger than half of a small badge's height, so the rectangle renders as
      // a pill or circle.
      shapeDrawable.setCornerRadius(50f);

      TextView badge = new TextView(getContext());

      int padding = UI.dpToPx(getContext(), 4);
      int smallPadding = UI.dpToPx(getContext(), 2);
      // Sides get 4dp, the top 1dp and the bottom 2dp.
      badge.setPadding(padding, UI.dpToPx(getContext(), 1), padding, smallPadding);

      badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
      badge.setTypeface(Typeface.DEFAULT_BOLD);
      badge.setBackgroundDrawable(shapeDrawable);
      badge.setTextColor(Color.WHITE);
      badge.setText(text);

      // The references are stored only after both views are added, so the removal step always
      // targets views that this container actually holds.
      if(containerLayout != null){
        containerLayout.addView(dummyView, dummyViewParams);
        containerLayout.addView(badge, layoutParams);
        badgeDummyView = dummyView;
        badgeView = badge;
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) { }
}
