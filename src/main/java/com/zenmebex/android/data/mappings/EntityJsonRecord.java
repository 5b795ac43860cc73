/*
 * Base for records that carry a numeric id and have no associated records; getAssociatedRecords
 * returns null rather than an empty map.
 */
package com.zenmebex.android.data.mappings;

import java.util.List;
import java.util.Map;

public abstract class EntityJsonRecord implements IJsonRecord {
    Long id;

    @Override
    public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
        return null;
    }
}
