package com.zenmebex.android.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSelectionActivity extends Activity {

    static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> languages = getAppConfiguration().getSupportedLanguages();
        List<String> names = new ArrayList<>();
        for (String language : languages) {
            Locale locale = new Locale(language);
            names.add(locale.getDisplayName(locale));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> choose(languages.get(position)));
        setContentView(listView);
    }

    void choose(String language) {
        PreferencesHelper preferences = getGDApplication().getPreferences();
        preferences.put("language", language);
        preferences.put("language_chosen", true);
        preferences.commit();
        setLanguage(this, language);
        setResult(RESULT_OK);
        finish();
    }
}
