/*
 * Builds a CustomFields view from four parsed field definitions and drives its widgets. click
 * presses each button of the first choice field in order and returns the sorted serial string. The
 * tests cover single and multiple selection, clearing, saving and restoring into a fresh view, and
 * a second setup that does not add to the old children.
 */
package com.zenmebex.android.widget;

import android.graphics.drawable.GradientDrawable;
import android.widget.*;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmebex.android.data.configuration.BasicFeature.CustomField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import static com.zenmebex.android.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldsTest {
  CustomFields view;
  List<Button> choices;
  EditText input;
  RatingBar rating;

  void setup(boolean multiple) {
    // Only field 1 takes the multiple flag; field 4 is a one-option choice that is never set, so
    // it is missing from every expected map.
    view.SetupCustomFields(new Gson().fromJson("[{id:1,field_type:choice,label:Track,options:{choices:[Law,Health],multiple:" + multiple
        + "}},{id:2,field_type:input},{id:3,field_type:rating,options:{max:5}},{id:4,field_type:choice,options:{choices:[Yes],multiple:false}}]",
        new TypeToken<List<CustomField>>() {}.getType()), application().getActiveGathering().getDesign().getColors());
  }

  void build(boolean multiple) {
    view = new CustomFields(application(), null);
    setup(multiple);
    choices = ((CustomFields.ChoiceCustomField) view.fieldTypesLoaded.get(1)).buttons;
    input = ((CustomFields.TextEntryCustomField) view.fieldTypesLoaded.get(2)).editText;
    rating = ((CustomFields.RatingCustomField) view.fieldTypesLoaded.get(3)).bar;
  }

  String click() {
    for (Button choice : choices) choice.performClick();
    // Gson reads the serial string as a map, and TreeMap sorts it by key, which fixes the order of
    // the text.
    return "" + new TreeMap<>(new Gson().fromJson(view.GetSerialString(), Map.class));
  }

  @Test public void keepsAndRestoresTheValues() {
    build(false);
    input.setText("Aisle seat");
    rating.setRating(4);
    // Clicking Law then Health in single mode leaves Health; the rating reads back as 4.0.
    assertEquals("{1=Health, 2=Aisle seat, 3=4.0}", click());
    assertNotEquals(((GradientDrawable) choices.get(0).getBackground()).getColor().getDefaultColor(),
        ((GradientDrawable) choices.get(1).getBackground()).getColor().getDefaultColor());
    String saved = view.GetSerialString();
    build(false);
    view.RestoreFieldData(saved);
    assertTrue(choices.get(1).isSelected());
    assertEquals("Aisle seat", input.getText().toString());
    assertEquals(4, rating.getRating(), 0);
  }

  @Test public void multipleChoicesAndClearing() {
    build(true);
    // Multiple mode joins both choices with |; a second round of clicks toggles both off.
    assertEquals("{1=Law|Health}", click());
    assertEquals("{1=null}", click());
    // There are four children after a second setup, not eight, so the old fields are replaced.
    setup(false);
    assertEquals(4, view.getChildCount());
  }
}
