package com.zenmebex.android.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    final String idExtra;
    final String imageColumn;
    long entityId;
    TextView nameView;
    WebImageView imageView;
    ViewGroup fieldsView;

    ProfileActivity(String featureType, String idExtra, String imageColumn) {
        super(featureType, false);
        this.idExtra = idExtra;
        this.imageColumn = imageColumn;
    }

    abstract Uri getContentUri(long gatheringId, long entityId);

    List<FieldDescriptor> getFieldDescriptors() {
        return new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        nameView = (TextView) findViewById(R.id.profile_name);
        imageView = (WebImageView) findViewById(R.id.profile_image);
        fieldsView = (ViewGroup) findViewById(R.id.profile_fields);

        entityId = getIntent().getLongExtra(idExtra, 0);
        getSupportLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id", "full_name", imageColumn};
        return new CursorLoader(this, getContentUri(getActiveGathering().getId(), entityId), projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!cursor.moveToFirst()) return;

        CursorHelper helper = new CursorHelper(cursor);
        String name = helper.getString("full_name");
        String imageUrl = helper.getString(imageColumn);

        setTitle(name);
        nameView.setText(name);
        UI.setTextColor(getGatheringDesign().getColors(), nameView, ColorMap.TextColor.PRIMARY);

        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURL(imageUrl);
        }

        fieldsView.removeAllViews();
        for (FieldDescriptor descriptor : getFieldDescriptors()) {
            descriptor.addAndBindView(this, getGatheringDesign(), fieldsView, helper, true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
