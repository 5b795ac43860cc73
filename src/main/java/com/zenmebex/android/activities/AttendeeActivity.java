package com.zenmebex.android.activities;

import android.net.Uri;

import com.zenmebex.android.data.providers.AttendeeProvider;

public class AttendeeActivity extends ProfileActivity {
    public AttendeeActivity() {
        super("attendees", "attendee_id", "avatar_image_url");
    }

    @Override
    Uri getContentUri(long gatheringId, long entityId) {
        return AttendeeProvider.getContentUri(gatheringId, entityId);
    }
}
