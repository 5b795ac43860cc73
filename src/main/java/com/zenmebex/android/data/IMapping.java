/*
 * Pairs a JSON record class with the content URI that its rows are stored under for a gathering.
 * FetchResource uses both to parse fetched records and insert them.
 */
package com.zenmebex.android.data;

import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;

public interface IMapping {
    Class<? extends IJsonRecord> getRecordClass();

    Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering);
}
