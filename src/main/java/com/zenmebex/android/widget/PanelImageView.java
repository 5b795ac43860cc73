/*
 * Shows a paging panel of images taken from the panel's "images" setting; an image can open its
 * link in a viewer app when tapped. The pager height is set once from the tallest image when each
 * one is scaled to the narrower screen dimension less the side margins. When there is more than
 * one image, the current page is saved to shared preferences under a key per panel row on detach
 * and restored at construction. setupData fills imageData, which getNumberOfItems,
 * getHeightOfPager and generateView all read.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.PreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PanelImageView extends PanelPagingView {

  /**
   * The field has no initializer, so a list that setupData creates and fills during the superclass
   * constructor is not reset afterwards.
   */
  List<ImageData> imageData;
  /**
   * Keyed by panel row, so each image panel remembers its own page.
   */
  private String pageIndexKey;

  public PanelImageView(Context context) {
    super(context);
  }

  public PanelImageView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
    super(context, panel, parent, colorMap, 1f);     //aspect ratio 1; the real height is computed from the images on the next line
    super.setHeightInPixels(getHeightOfPager(context));

    pageIndexKey = "panelImageIndex-".concat( Integer.toString(panel.row));
    // Restores only when paging is possible and the stored index is below the item count, so a
    // shrunken image list cannot select a missing page.
    if (getNumberOfItems() > 1) {
      PreferencesHelper preferencesHelper =
          new PreferencesHelper(getContext(), getContext().getSharedPreferences("application", Context.MODE_PRIVATE));
      int viewPagerIndex = preferencesHelper.getInt(pageIndexKey);
      if (getNumberOfItems() > viewPagerIndex) {
        viewPager.setCurrentItem(viewPagerIndex, false);
      }
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Saves only for multi-image panels, matching the restore condition in the constructor.
    if (getNumberOfItems() > 1) {
      int viewPagerIndex = viewPager.getCurrentItem();
      PreferencesHelper preferencesHelper =
          new PreferencesHelper(getContext(), getContext().getSharedPreferences("application", Context.MODE_PRIVATE));
      preferencesHelper.put(pageIndexKey, viewPagerIndex);
      preferencesHelper.commit();
    }
  }

  /**
   * Returns the height that shows every image at full available width without cropping. For
   * example, on a 1080×1920 screen with 16 px margins on each side, the available width is 1048.
   * An image with ratio 1.5 needs 699 px and one with ratio 1 needs 1048, so the result is 1048.
   * An empty list gives 0.
   */
  int getHeightOfPager(Context context) {
    int sideMargins = 0;

    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
    DisplayMetrics size = new DisplayMetrics();
    display.getMetrics(size);

    int screenHeight = size.heightPixels;
    int screenWidth = size.widthPixels;

    // Need to check layout params for margins
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

    if (params.rightMargin > 0) {
      sideMargins += params.rightMargin;
    }

    if (params.leftMargin > 0) {
      sideMargins += params.leftMargin;
    }

    // The smaller screen side is used, so the height comes out the same in either orientation.
    float availableWidth = Math.min(screenWidth, screenHeight) - sideMargins;

    float pagerHeight = 0;

    for (int i = 0; i < imageData.size(); i++) {
      pagerHeight = Math.max(pagerHeight, (float) Math.ceil(availableWidth / imageData.get(i).aspectRatio()));
    }

    return (int) pagerHeight; // round down
  }

  @Override
  void setupData(PhonePanel panel) {
    if (imageData == null) {
      imageData = new ArrayList<>();
    }

    // A missing "images" setting leaves the list empty.
    JsonElement imagesElement = getSettingValue("images");
    if (imagesElement != null) {
      JsonArray images = imagesElement.getAsJsonArray();
      for (int i = 0; i < images.size(); i++) {
        ImageData image = new ImageData((JsonObject) images.get(i));
        imageData.add(image);
      }
    }
  }

  @Override
  public boolean fadeAnimation() {
    // Fading defaults to true when the setting is absent.
    return (getSettingValue("fade") != null) ? getSettingValue("fade").getAsBoolean() : true;
  }

  @Override int getNumberOfItems() {
    if (imageData == null) {
      return 0;
    }
    return imageData.size();
  }

  /**
   * The link is stored as a view tag keyed by the view's id and read back on click. The view
   * intent starts only if some activity can handle it; otherwise a toast is shown. A null link
   * leaves the image without a click listener.
   */
  public WebImageView createImageView(final Context context, String url, String link) {
    WebImageView imageView = new WebImageView(context);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    ));
    imageView.setImageURL(url);
    if (null != link) {
      imageView.setTag(imageView.getId(), link);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Check if an app is available to open the link.
          PackageManager packageManager = context.getPackageManager();
          String imageUrl = (String) v.getTag(v.getId());
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl));
          if(i.resolveActivity(packageManager) != null) {
            context.startActivity(i);
          } else {
            Toast.makeText(context, R.string.no_browser_app, Toast.LENGTH_LONG).show();
          }
        }
      });
    }
    return imageView;
  }

  @Override
  ViewGroup generateView(ViewGroup container, final int position) {
    LinearLayout layout = new LinearLayout(getContext());
    layout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    ));
    ImageData data = imageData.get(position);
    layout.addView(createImageView(getContext(), data.url, data.link));
    return layout;
  }

  class ImageData {

    public float width;
    public float height;
    public String url;
    public String link;

    /**
     * url, width and height must be present. A link that is absent or JSON null leaves link null,
     * so the image is not clickable.
     */
    ImageData(JsonObject data) {
      url = data.get("url").getAsString();
      width = data.get("width").getAsFloat();
      height = data.get("height").getAsFloat();
      if ((data.get("link") != JsonNull.INSTANCE) && (data.get("link") != null)) {
        link = data.get("link").getAsString();
      }
    }

    float aspectRatio() {
      // For example, 1200 by 800 gives 1.5, which getHeightOfPager divides into the available
      // width.
      return width / height;
    }
  }
}
