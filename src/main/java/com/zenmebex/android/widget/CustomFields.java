/*
 * Builds a vertical form of input, choice and rating field views from a list of field definitions,
 * and keeps each field's current value as JSON keyed by field id. SetupCustomFields must run
 * first, because it stores the color map that every field's setup reads and fills the id-to-view
 * map that RestoreFieldData looks up. Each field view calls back into this parent through
 * SaveChildFieldData or RemoveSaveElement, which update the shared value table and notify the
 * listener. GetSerialString turns that table into a JSON object keyed by ids as strings, the same
 * shape RestoreFieldData reads back.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.UI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CustomFields extends LinearLayout {

    /**
     * Field views by definition id, rebuilt by SetupCustomFields; RestoreFieldData skips any entry
     * whose id is not in here.
     */
    HashMap<Integer, CustomFieldType> fieldTypesLoaded = new HashMap<>();
    /**
     * Attribute set from inflation, passed on to every field view constructor.
     */
    AttributeSet _attrs;
    OnCustomFieldsChangeListener listener = null;
    /**
     * Current value per field id; a cleared field holds JsonNull instead of being removed, so the
     * serialized form still lists it.
     */
    Hashtable<Integer, JsonElement> customFieldData = new Hashtable<Integer, JsonElement>();
    ColorMap colorMap;


    public CustomFields(Context context, AttributeSet attrs) {
        super(context, attrs);
        _attrs = attrs;
        setOrientation(VERTICAL);
    }

    public void RestoreValues(String data) {
        Gson json = new Gson();
        JsonArray values = json.fromJson(data, JsonArray.class);
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setOnCustomFieldsChangeListener(OnCustomFieldsChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCustomFieldsChangeListener {
        void onCustomFieldsChanged();
    }


    /**
     * Base for one field row: SetupField copies the definition and adds a spacer and an optional
     * bold label, and subclasses add their input below it and implement RestoreFieldValues to show
     * a stored value.
     */
    abstract class CustomFieldType extends LinearLayout {

        JsonObject options;
        String label;
        boolean searchable;
        TextView textLabel;
        JsonObject _customField;
        /**
         * Stays -1 until SetupField copies the definition id, which is then the key used with the
         * parent's value table.
         */
        int id = -1;
        int position;
        String fieldType;
        CustomFields customFieldsParent;

        public CustomFieldType(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        abstract public void RestoreFieldValues(JsonElement jsonElements);

        /**
         * Returns this so the caller can construct, set up and store the view in one expression;
         * colorMap must already be set, which SetupCustomFields does before creating any field.
         */
        public CustomFieldType SetupField(BasicFeature.CustomField fld, CustomFields customFieldsParent) {
            this.customFieldsParent = customFieldsParent;
            id = fld.id;
            position = fld.position;
            searchable = fld.searchable;
            fieldType = fld.field_type;
            label = fld.label;
            // options stays null when the definition has none, so the GetOption helpers work only
            // on fields whose definition carries options.
            if (fld.options != null && !fld.options.isJsonNull()) {
                options = fld.options.getAsJsonObject();
            }
            // A 1dp transparent view used only as spacing, 20dp above and 10dp below, to separate
            // this field from the one before it.
            View border = new View(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = 0;
            params.leftMargin = 0;
            params.topMargin = UI.dpToPx(getContext(), 20);
            params.bottomMargin = UI.dpToPx(getContext(), 10);
            params.height = UI.dpToPx(getContext(), 1);
            border.setBackgroundColor(getResources().getColor(R.color.transparent));
            border.setLayoutParams(params);
            addView(border);
            if (label != null) {
                textLabel = new TextView(getContext());
                textLabel.setText(label);
                textLabel.setTextSize(22);
                LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelParams.topMargin = UI.dpToPx(getContext(), 6);
                labelParams.leftMargin = UI.dpToPx(getContext(), 5);
                labelParams.bottomMargin = UI.dpToPx(getContext(), 3);

                textLabel.setLayoutParams(labelParams);
                textLabel.setTypeface(null, Typeface.BOLD);
                textLabel.setTextColor(colorMap.getColor(ColorMap.TextColor.PRIMARY.colorName));
                addView(textLabel);
            }
            return this;
        }

        /**
         * The named key must be present in options and hold a primitive; otherwise the lookup and
         * conversion throw.
         */
        int GetOptionInt(String name) {
            return options.getAsJsonPrimitive(name).getAsInt();
        }

        Boolean GetOptionBoolean(String name) {
            return options.getAsJsonPrimitive(name).getAsBoolean();
        }

        String GetOptionString(String name) {
            return options.getAsJsonPrimitive(name).getAsString();
        }

        JsonArray GetOptionArray(String name) {
            return options.getAsJsonArray(name);
        }


    }

    /**
     * Expects a JSON object such as {"12":"hello","15":null}, as produced by GetSerialString. Each
     * key is parsed as an int field id, so a non-numeric key throws NumberFormatException, and
     * null input parses to null and restores nothing.
     */
    public void RestoreFieldData(String data) {
        Gson json = new Gson();
        JsonObject values = json.fromJson(data, JsonObject.class);
        if (values != null) {
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                CustomFieldType field = fieldTypesLoaded.get(Integer.parseInt(entry.getKey()));
                if (field != null) {
                    // The raw value is stored before the view is updated, so a known id lands in
                    // the table even when its type has no restore case below.
                    customFieldData.put(field.id, entry.getValue());
                    // These cases match the types SetupCustomFields creates. Restoring an input or
                    // rating value can fire that view's change listener, which writes the value
                    // back through SaveChildFieldData and notifies the listener; restoring a
                    // choice value does not.
                    switch (field.fieldType) {

                        case "input":
                        case "choice":
                        case "rating":
                            field.RestoreFieldValues(entry.getValue());
                            break;

                        default:
                            break;
                    }


                } else {
                    Log.d("error", "can't restore type of id: " + entry.getKey());
                }
            }

        }
    }

    /**
     * Called by field views on each edit; it replaces any earlier value for that id.
     */
    public void SaveChildFieldData(int fieldId, JsonElement fieldData) {
        customFieldData.put(fieldId, fieldData);
        SerializeField();

    }

    /**
     * Stores JsonNull rather than removing the key, so GetSerialString, which keeps nulls, writes
     * "id": null and a later restore clears that field.
     */
    public void RemoveSaveElement(int fieldId) {
        customFieldData.put(fieldId, JsonNull.INSTANCE);
        SerializeField();
    }

    /**
     * Hashtable keys become JSON object keys through their string form, for example
     * {"12":"hello","15":3.0,"20":null}.
     */
    public String GetSerialString() {
        return new GsonBuilder().serializeNulls().create().toJson(customFieldData);
    }

    /**
     * Only notifies the listener, if one is set; nothing is serialized here, so listeners fetch
     * the string with GetSerialString.
     */
    private void SerializeField() {
        if (listener != null)
            listener.onCustomFieldsChanged();
    }

    /**
     * Single-line text field whose value is the typed string; an empty box clears the stored
     * value.
     */
    class TextEntryCustomField extends CustomFieldType {
        EditText editText = null;

        public TextEntryCustomField(Context context, AttributeSet attrs) {
            super(context, attrs);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOrientation(VERTICAL);
        }

        /**
         * JsonNull empties the box, and any other element must convert with getAsString. Setting
         * the text fires the watcher below, which saves or clears the value again.
         */
        public void RestoreFieldValues(JsonElement jsonEmt) {
            if (!jsonEmt.isJsonNull()) {
                final String value = jsonEmt.getAsString();
                if (value != null) {
                    editText.setText(value);
                }
            } else {
                editText.setText("");
            }
        }

        @Override
        public CustomFieldType SetupField(BasicFeature.CustomField fld, CustomFields customFieldsParent) {
            super.SetupField(fld, customFieldsParent);
            // editText is created here, so RestoreFieldValues works only after SetupField has run.
            editText = new EditText(getContext());
            editText.setHint("Tap to Type");
            editText.setHintTextColor(colorMap.getColor(ColorMap.TextColor.TERTIARY.colorName));
            editText.setTextColor(colorMap.getColor(ColorMap.TextColor.BODY.colorName));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = UI.dpToPx(getContext(), 15);
            params.rightMargin = UI.dpToPx(getContext(), 15);
            editText.setLayoutParams(params);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change saves at once: non-empty text is stored as a string primitive,
                    // and deleting the last character stores JsonNull through RemoveSaveElement.
                    if (editText.getText().toString().length() > 0) {
                        JsonElement entryValue = new JsonPrimitive(editText.getText().toString());
                        customFieldsParent.SaveChildFieldData(id, entryValue);
                    } else {
                        customFieldsParent.RemoveSaveElement(id);
                    }
                }
            });

            editText.setBackgroundDrawable(GetEditFieldBackground());
            addView(editText);
            return this;
        }

        /**
         * Draws a 1dp outline whose color is derived from the "bg" color through UI.offsetColor
         * with 0.2 and whether that color is light.
         */
        GradientDrawable GetEditFieldBackground() {
            GradientDrawable gradientDrawable = (GradientDrawable) ApiCompatability.getDrawable(getContext(), R.drawable.sharp_rectangle, null);
            int color = UI.offsetColor(colorMap.getColor("bg"), .2f, UI.isLightColor(colorMap.getColor("bg")));
            int stroke = UI.dpToPx(getContext(), 1);
            gradientDrawable.setStroke(stroke, color);
            return gradientDrawable;
        }

    }


    /**
     * Star rating whose star count comes from the required "max" option.
     */
    class RatingCustomField extends CustomFieldType {
        RatingBar bar;

        public RatingCustomField(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(VERTICAL);

        }

        /**
         * Only positive numbers are applied, so zero or JsonNull leaves the bar as it is rather
         * than resetting it.
         */
        @Override
        public void RestoreFieldValues(JsonElement jsonEmt) {
            if (!jsonEmt.isJsonNull()) {
                float nmRating = jsonEmt.getAsFloat();
                if (nmRating > 0)
                    bar.setRating(nmRating);
            }

        }


        public CustomFieldType SetupField(BasicFeature.CustomField fld, CustomFields customFieldsParent) {
            super.SetupField(fld, customFieldsParent);
            this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            bar = new RatingBar(getContext());
            bar.setNumStars(GetOptionInt("max"));
            // A step size of 1 means the bar reports whole values such as 3.0, which are saved as
            // float primitives.
            bar.setStepSize(1);
            LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            barParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            bar.setLayoutParams(barParams);
            addView(bar);
            bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // The from-user flag is ignored, so ratings set from code are saved and
                    // reported too.
                    JsonElement nmRating = new JsonPrimitive(v);
                    customFieldsParent.SaveChildFieldData(id,nmRating);
                }
            });
            return this;
        }

    }

    /**
     * Rebuilds the field views from the definitions in list order and skips unknown field types. A
     * later definition with the same id replaces the earlier map entry, while both views stay in
     * the layout.
     */
    public void SetupCustomFields(List<BasicFeature.CustomField> customFields, ColorMap colorMap) {
        this.colorMap = colorMap;
        // Clearing the map and views first makes a repeated call replace the form rather than
        // append to it; values already in customFieldData are kept.
        fieldTypesLoaded.clear();
        removeAllViews();
        if (customFields != null) {
            for (int i = 0; i < customFields.size(); i++) {
                BasicFeature.CustomField fld = customFields.get(i);
                switch (fld.field_type) {
                    case "choice":
                        fieldTypesLoaded.put(fld.id,
                                new ChoiceCustomField(getContext(), _attrs).SetupField(fld, this));
                        addView(fieldTypesLoaded.get(fld.id));
                        break;
                    case "input":
                        fieldTypesLoaded.put(fld.id,
                                new TextEntryCustomField(getContext(), _attrs).SetupField(fld, this));
                        addView(fieldTypesLoaded.get(fld.id));
                        break;
                    case "rating":
                        fieldTypesLoaded.put(fld.id,
                                new RatingCustomField(getContext(), _attrs).SetupField(fld, this));
                        addView(fieldTypesLoaded.get(fld.id));
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Button list for one choice field; the stored value is the selected labels joined by "|", and
     * labels that match no button are kept and written back.
     */
    class ChoiceCustomField extends CustomFieldType {
        JsonArray choices = null;
        TextView hintLabel;
        List<Button> buttons = new ArrayList<>();
        boolean multipleSelection = false;
        /**
         * Holds restored labels that match no current button; they are appended after the selected
         * labels on each save so they are not lost. For example, restoring "Blue|Teal" with
         * buttons Red and Blue keeps Teal here, and then selecting Red in multiple mode saves
         * "Red|Blue|Teal".
         */
        List<String> unknownChoices = new ArrayList<>();

        public ChoiceCustomField(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(VERTICAL);
            this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Looks for an exact, case-sensitive match against button text and returns null when no
         * button has that label.
         */
        Button FindButton(String value) {
            for (int i = 0; i < buttons.size(); i++)
                if (value.equals(buttons.get(i).getText()))
                    return buttons.get(i);

            return null;
        }

        @Override
        public void RestoreFieldValues(JsonElement jsonEmt) {
            // Clears every selection and unknown label first, so the restored value replaces the
            // current state instead of adding to it. Restoring does not call SaveChoices, so the
            // listener is not notified.
            UnselectButtons();
            if (!jsonEmt.isJsonNull()) {
                String jsonData = jsonEmt.getAsString();
                if (jsonData != null) {
                    // The pipe is escaped because split takes a regex, where a bare | would split
                    // between every character.
                    String[] buttonsToPress = jsonData.split("\\|");
                    for (int i = 0; i < buttonsToPress.length; i++) {
                        Button button = FindButton(buttonsToPress[i]);
                        if (button != null) {
                            button.setSelected(true);
                            button.setBackgroundDrawable(GetSelectedBackground());

                        } else
                            unknownChoices.add(buttonsToPress[i]);
                    }
                }
            }
        }

        void UnselectButtons() {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setSelected(false);
                buttons.get(i).setBackgroundDrawable(GetUnselectedBackground());
            }
            unknownChoices.clear();
        }

        /**
         * Buttons are visited in layout order, each label followed by "|", and the final trailing
         * "|" is dropped. With nothing selected and no unknown labels, the value is cleared
         * instead.
         */
        void SaveChoices() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isSelected()) {
                    sb.append(buttons.get(i).getText());
                    sb.append("|");
                }
            }
            for (int i = 0; i < unknownChoices.size(); i++) {
                sb.append(unknownChoices.get(i));
                sb.append("|");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                JsonPrimitive jps = new JsonPrimitive(sb.toString());
                customFieldsParent.SaveChildFieldData(id, jps);
            } else {
                customFieldsParent.RemoveSaveElement(id);
            }


        }

        @Override
        public CustomFieldType SetupField(BasicFeature.CustomField fld, CustomFields customFieldsParent) {
            super.SetupField(fld, customFieldsParent);
            // Builds the label row only once. The label is moved out of this layout into a
            // horizontal row with the hint beside it, and it must be removed first because a view
            // that already has a parent cannot be added to another.
            if (hintLabel == null) {
                removeView(textLabel);

                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(HORIZONTAL);
                if (textLabel != null) layout.addView(textLabel);
                layout.setBaselineAligned(true);
                layout.setGravity(Gravity.BOTTOM);
                LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


                hintLabel = new TextView(getContext());
                layout.addView(hintLabel);
                hintLabel.setLayoutParams(hintParams);

                if (textLabel != null) textLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                addView(layout);
            }
            // Requires the "choices" array and the "multiple" boolean options; each choice becomes
            // one button, in array order.
            choices = GetOptionArray("choices");
            multipleSelection = GetOptionBoolean("multiple");
            if (multipleSelection)
                hintLabel.setText("    (choose multiple)");
            else
                hintLabel.setText("    (choose one)");
            // Empties buttons before new ones are made, so FindButton and SaveChoices see only the
            // current buttons.
            buttons.clear();
            for (int i = 0; i < choices.size(); i++) {

                Button btn = new Button(getContext());
                btn.setAllCaps(false);
                btn.setTextSize(18);
                buttons.add(btn);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button clicked = (Button) v;
                        // Toggles the tapped button, and in single mode every other button is then
                        // cleared. Tapping the selected button leaves none selected, so
                        // SaveChoices clears the stored value unless unknown labels remain.
                        clicked.setSelected(!v.isSelected());
                        if (clicked.isSelected())
                            clicked.setBackgroundDrawable(GetSelectedBackground());
                        else
                            clicked.setBackgroundDrawable(GetUnselectedBackground());
                        if (!multipleSelection) {
                            for (int j = 0; j < buttons.size(); j++) {
                                Button b = buttons.get(j);
                                if (b != v) {
                                    b.setSelected(false);
                                    b.setBackgroundDrawable(GetUnselectedBackground());
                                }
                            }
                        }
                        SaveChoices();
                    }
                });
                btn.setText(choices.get(i).getAsString());
                btn.setTextColor(colorMap.getColor(ColorMap.TextColor.BODY.colorName));
                hintLabel.setTextColor(colorMap.getColor(ColorMap.TextColor.TERTIARY.colorName));

                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = UI.dpToPx(getContext(), 25);
                layoutParams.leftMargin = UI.dpToPx(getContext(), 25);
                layoutParams.topMargin = UI.dpToPx(getContext(), 5);
                layoutParams.bottomMargin = UI.dpToPx(getContext(), 5);
                btn.setBackgroundDrawable(GetUnselectedBackground());
                btn.setLayoutParams(layoutParams);

                addView(btn);
            }
            return this;
        }


        /**
         * mutate gives each button its own drawable state, so restyling one button does not change
         * the others that share the resource; the unselected look is an outline with a transparent
         * fill.
         */
        GradientDrawable GetUnselectedBackground() {
            GradientDrawable gradientDrawable = (GradientDrawable) ApiCompatability.getDrawable(getContext(), R.drawable.roundedborder, null).mutate();
            gradientDrawable.setCornerRadius(UI.dpToPx(getContext(), 10));
            int color = UI.offsetColor(colorMap.getColor("bg"), .2f, UI.isLightColor(colorMap.getColor("bg")));
            int stroke = UI.dpToPx(getContext(), 3);
            gradientDrawable.setStroke(stroke, color);
            gradientDrawable.setColor(getResources().getColor(R.color.transparent));
            return gradientDrawable;
        }

        /**
         * Uses the same outline as the unselected look but fills the shape with the outline color.
         */
        GradientDrawable GetSelectedBackground() {
            GradientDrawable gradientDrawable = (GradientDrawable) ApiCompatability.getDrawable(getContext(), R.drawable.roundedborder, null).mutate();
            gradientDrawable.setCornerRadius(UI.dpToPx(getContext(), 10));
            int color = UI.offsetColor(colorMap.getColor("bg"), .2f, UI.isLightColor(colorMap.getColor("bg")));
            int stroke = UI.dpToPx(getContext(), 3);
            gradientDrawable.setStroke(stroke, color);
            gradientDrawable.setColor(color);
            return gradientDrawable;
        }

    }


}
