package com.zenmebex.android.activities;

import android.net.Uri;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.SocialFieldDescriptor;

import java.util.List;

public class MemberActivity extends ProfileActivity {
    public MemberActivity() {
        super("members", "member_id", "image_url");
    }

    @Override
    Uri getContentUri(long gatheringId, long entityId) {
        return MemberProvider.getContentUri(gatheringId, entityId);
    }

    @Override
    List<FieldDescriptor> getFieldDescriptors() {
        List<FieldDescriptor> descriptors = super.getFieldDescriptors();
        descriptors.add(new SocialFieldDescriptor("_id", R.string.posts_and_comments, R.id.profile_fields, false));
        return descriptors;
    }
}
