/*
 * Photo feature settings: creating and commenting both count as allowed (true) when the value is
 * absent.
 */
package com.zenmebex.android.data.configuration;

public class PhotosFeature extends BasicFeature {
    Boolean allow_creating;

    public Boolean allowCreating() {
        return (allow_creating != null) ? allow_creating : true;
    }

    Boolean allow_commenting;

    public Boolean allowCommenting() {
        return (allow_commenting != null) ? allow_commenting : true;
    }
}
