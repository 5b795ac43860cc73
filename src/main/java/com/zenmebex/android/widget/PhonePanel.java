/*
 * Plain data for one home panel; settings start as an empty JSON object.
 */
package com.zenmebex.android.widget;

import com.google.gson.JsonObject;

public class PhonePanel {
  public String id;
  public int row;
  public boolean pinned;
  public String label;
  public JsonObject settings = new JsonObject();
}
