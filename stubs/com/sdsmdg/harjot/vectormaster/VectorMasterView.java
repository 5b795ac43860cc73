// Stand-in for com.sdsmdg.harjot:vectormaster (not served): a plain view that keeps one PathModel per path name.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.sdsmdg.harjot.vectormaster.models.PathModel;
import java.util.HashMap;
import java.util.Map;

public class VectorMasterView extends View {
    private final Map<String, PathModel> pathModels = new HashMap<>();

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An unknown name gets a new PathModel here, unlike the library, which returns null.
     */
    public PathModel getPathModelByName(String name) {
        PathModel pathModel = pathModels.get(name);
        if (pathModel == null) {
            pathModel = new PathModel();
            pathModels.put(name, pathModel);
        }
        return pathModel;
    }
}
