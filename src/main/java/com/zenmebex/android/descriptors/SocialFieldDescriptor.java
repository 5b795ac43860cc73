/*
 * Shows a labeled row with the posts icon and the fixed text "Posts and Comments"; on a member
 * screen, tapping it opens that member's social feed.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SocialFeedActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;

public class SocialFieldDescriptor extends LabeledTextFieldDescriptor {
    public SocialFieldDescriptor(String field, int label, int viewID, boolean hideUnlessPresent) {
        super(field, label, viewID, hideUnlessPresent, R.drawable.icon_posts);
        textColor = ColorMap.TextColor.ACTION;
    }

    @Override
    protected void bindView(Context context, GatheringDesign gatheringDesign, View view, String value) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check compares exact classes, so a subclass of MemberActivity does nothing
                // on tap; value must be a decimal id, because Long.parseLong throws
                // NumberFormatException otherwise.
                if (context.getClass() == MemberActivity.class) {
                    Intent socialFeedIntent = new Intent(context, SocialFeedActivity.class);
                    socialFeedIntent.putExtra("entity_id", Long.parseLong(value));
                    socialFeedIntent.putExtra("feature_kind", "members");
                    context.startActivity(socialFeedIntent);
                }
            }
        });

        // The displayed text replaces value, which is kept only for the tap handler above.
        super.bindView(context, gatheringDesign, view, "Posts and Comments");
    }
}
