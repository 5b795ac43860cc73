/*
 * Profile screen for speakers: it gives ProfileActivity the strings "speakers", "speaker_id" and
 * "photo_url", and builds content URIs through SpeakerProvider for a gathering id and an entity
 * id.
 */
package com.zenmebex.android.activities;

import android.net.Uri;

import com.zenmebex.android.data.providers.SpeakerProvider;

public class SpeakerActivity extends ProfileActivity {
    public SpeakerActivity() {
        super("speakers", "speaker_id", "photo_url");
    }

    @Override
    Uri getContentUri(long gatheringId, long entityId) {
        return SpeakerProvider.getContentUri(gatheringId, entityId);
    }
}
