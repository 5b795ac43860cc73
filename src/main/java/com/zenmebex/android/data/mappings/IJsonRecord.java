/*
 * Contract for parsed JSON records. toContentValues turns one record into a database row using app
 * resources and the gathering. getAssociatedRecords exposes nested records grouped by their record
 * class.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

public interface IJsonRecord {
    ContentValues toContentValues(Resources resources, Gathering gathering);

    Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords();
}
