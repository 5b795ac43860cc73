/*
 * Base for mappings that handle a single record class. It stores the class given to the
 * constructor and returns it from getRecordClass, while subclasses supply the content URI.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.data.IMapping;

public abstract class SimpleMapping implements IMapping {
    private final Class<? extends IJsonRecord> recordClass;

    public SimpleMapping(Class<? extends IJsonRecord> recordClass) {
        this.recordClass = recordClass;
    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return recordClass;
    }
}
