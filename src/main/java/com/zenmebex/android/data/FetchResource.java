/*
 * Downloads a gathering resource as a JSON array and replaces the matching local content provider
 * rows with it. The static fetch GETs "gatherings/<id>/<resource>" and rejects unsuccessful
 * statuses. It then deletes every row under the mapping's content URI and inserts each array
 * element, converted through the mapping's record class. FetchTask runs fetch in the background
 * for the host activity and only logs failures. Its subclasses choose the path and mapping: posts
 * and photos use the feature type as the path, while the social feed builds a path from the
 * intent's "feature_kind" extra and an entity id.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.PhotoMapping;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.mappings.SocialFeedMapping;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.URI;

import okhttp3.Response;

public class FetchResource {
    private final Activity activity;
    private final String featureType;

    public FetchResource(Activity activity, String featureType) {
        this.activity = activity;
        this.featureType = featureType;
    }

    public static void fetch(Context context, Gathering gathering, String resource, IMapping mapping) throws IOException {
        URI uri = URI.create("gatherings/" + gathering.getId() + "/" + resource);
        // try-with-resources closes the response on every exit, including thrown exceptions.
        try (Response response = gathering.getEndpoint().get(uri)) {
            // An unsuccessful status throws before anything is deleted, so the existing rows stay.
            if (!response.isSuccessful()) {
                throw new IOException("GET " + uri + " answered " + response.code());
            }
            JsonArray records = ResourceDependency.GSON.fromJson(response.body().charStream(), JsonArray.class);
            Uri contentUri = mapping.getContentUri(mapping.getRecordClass(), gathering);
            ContentResolver resolver = context.getContentResolver();
            // The whole array has already been parsed above, so a malformed body fails without
            // changing anything. Deletes and inserts are separate provider calls, though, so an
            // error while converting a record leaves only the rows inserted up to that point.
            resolver.delete(contentUri, null, null);
            for (JsonElement element : records) {
                // Each element becomes the mapping's record class, which produces the
                // ContentValues for this gathering.
                IJsonRecord record = ResourceDependency.GSON.fromJson(element, mapping.getRecordClass());
                resolver.insert(contentUri, record.toContentValues(context.getResources(), gathering));
            }
        }
    }

    private String getFeatureKind() {
        // Read from the activity's current intent on every call.
        return activity.getIntent().getStringExtra("feature_kind");
    }

    class FetchTask extends AsyncTask<Void, Void, Void> {
        private final String resource;
        private final IMapping mapping;

        FetchTask(String resource, IMapping mapping) {
            this.resource = resource;
            this.mapping = mapping;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on the background thread and uses whatever gathering is active when the
                // task runs.
                fetch(activity, activity.getActiveGathering(), resource, mapping);
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
            return null;
        }
    }

    public class FetchPosts extends FetchTask {
        public FetchPosts() {
            super(featureType, new PostMapping());
        }
    }

    public class FetchPhotos extends FetchTask {
        public FetchPhotos() {
            super(featureType, new PhotoMapping());
        }
    }

    public class FetchSocialFeed extends FetchTask {
        public FetchSocialFeed(long entityId) {
            // For feature kind "speakers" and entity 7, the path is "speakers/7/social_feed",
            // which fetch requests as "gatherings/<id>/speakers/7/social_feed".
            super(getFeatureKind() + "/" + entityId + "/social_feed", new SocialFeedMapping(
                    SocialFeedProvider.getContentUri(activity.getActiveGathering().getId(), getFeatureKind(), entityId)));
        }
    }
}
