/*
 * Shows the detail header for one photo or video item. A CursorLoader reads a single row from the
 * photo provider, using the entity id passed in the fragment arguments. onLoadFinished then fills
 * the text, author, relative-time and image views, or starts a server fetch when the row is
 * missing. Tapping the header opens the author's profile screen, chosen by parsing the author
 * link. Tapping the image opens either the full-size image viewer or the video screen. The play
 * button lazily builds an ExoPlayer for the videoUrl that the last load stored and toggles
 * playback; player state callbacks reveal the player view and swap the play/pause icon. onPause
 * releases the player.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.ImageActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.PhotoVideoActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class PhotoHeaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Player.EventListener {
    /**
     * Key used both in the arguments bundle, where onCreateLoader reads it, and in the saved
     * instance state.
     */
    public static final String ENTITY_ID = "entity_id";
    /**
     * Restored in onCreateView from saved state, then overwritten in onCreateLoader from the
     * arguments; the query itself always uses the arguments value.
     */
    long entityId;
    View photoHeader;
    TextView photoTextView;
    TextView authorNameView;
    TextView photoCreatedAtView;
    WebImageView authorPhotoImageView;
    WebImageView authorPhotoImagePlaceholderView;
    WebImageView photoImageView;
    ImageView videoPlayImageView;
    SimpleExoPlayerView videoPlayerView;
    /**
     * Null until the play button is first tapped, and reset to null by releaseVideoPlayer; while
     * null, isVideoPlaying and isVideoEnded both return false.
     */
    SimpleExoPlayer videoPlayer;
    /**
     * Set from the loaded row. While it is null (before the load finishes, or for an item without
     * a video), createVideoPlayer returns without building a player.
     */
    String videoUrl;

    public PhotoHeaderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLong returns 0 for a missing key, so the > 0 test treats both "absent" and "zero" as
        // nothing saved.
        if (savedInstanceState != null && savedInstanceState.getLong(ENTITY_ID) > 0) {
            this.entityId = savedInstanceState.getLong(ENTITY_ID);
        }

        View view = inflater.inflate(R.layout.photo_header_fragment, container, false);

        photoHeader = view.findViewById(R.id.photo_header);
        photoTextView = (TextView) view.findViewById(R.id.photo_text);
        authorNameView = (TextView) view.findViewById(R.id.photo_author_name);
        photoCreatedAtView = (TextView) view.findViewById(R.id.photo_created_at);
        authorPhotoImageView = (WebImageView) view.findViewById(R.id.photo_author_photo);
        authorPhotoImagePlaceholderView = (WebImageView) view.findViewById(R.id.photo_author_placeholder);
        photoImageView = (WebImageView) view.findViewById(R.id.photo_image);
        videoPlayImageView = (ImageView) view.findViewById(R.id.play_view);
        videoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.photo_video);

        // The order matters: createVideoPlayer must run first so togglePlayback has a player. A
        // freshly prepared player is neither playing nor ended, so the first tap starts playback.
        // With no videoUrl, both calls do nothing.
        videoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createVideoPlayer();
                togglePlayback();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are handed over as the loader args because onCreateLoader reads the entity
        // id from them, not from the field.
        getLoaderManager().initLoader(generateLoaderId(), getArguments(), this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Saved so that onCreateView can restore the id when the fragment is recreated.
        outstate.putLong(ENTITY_ID, entityId);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing first leaves the player null, so updateVideoPlayView sees "not playing" and
        // resets the icon to play.
        releaseVideoPlayer();
        updateVideoPlayView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without an entity id in the args, the method returns null and no query is built.
        if (args != null && args.containsKey(ENTITY_ID)) {
            entityId = args.getLong(ENTITY_ID);
            String[] projection = new String[]{
                    "_id",
                    "title",
                    "text",
                    "created_at",
                    "author_name",
                    "author_link",
                    "author_photo_url",
                    "small_image_url",
                    "original_image_url",
                    "video_url",
            };
            // Selects one photo by gathering id and entity id, with no selection or sort order.
            return new CursorLoader(getActivity(), PhotoProvider.getContentUri(getActiveGathering().getId(), entityId), projection, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final String authorLink;
        // An empty cursor means the photo is not stored locally, so the else branch asks the
        // server for photos instead of filling the views.
        if (cursor.moveToFirst()) {
            CursorHelper helper = new CursorHelper(cursor);
            String photoText = helper.getString("text");
            String photoTitle = helper.getString("title");
            String authorName = helper.getString("author_name");
            authorLink = helper.getString("author_link");
            String photoCreatedAtString = helper.getString("created_at");
            String authorPhotoUrl = helper.getString("author_photo_url");
            String smallImageUrl = helper.getString("small_image_url");
            String originalImageUrl = helper.getString("original_image_url");
            videoUrl = helper.getString("video_url");

            // The activity title becomes the photo text, even when that text is null.
            getActivity().setTitle(photoText);

            ColorMap colors = getGatheringDesign().getColors();

            if (photoText != null) {
                photoTextView.setText(photoText);
                photoTextView.setVisibility(View.VISIBLE);

                UI.setTextColor(colors, photoTextView, ColorMap.TextColor.PRIMARY);
            } else {
                photoTextView.setVisibility(View.GONE);
            }

            if (authorLink != null) {
                photoHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileSelected(authorLink);
                    }
                });

                UI.setTextColor(colors, authorNameView, ColorMap.TextColor.ACTION);
            } else {
                UI.setTextColor(colors, authorNameView, ColorMap.TextColor.SECONDARY);
            }

            // A non-null title takes the place of the author name in the name view.
            if (photoTitle != null) {
                authorNameView.setText(photoTitle);
            } else {
                authorNameView.setText(authorName);
            }

            UI.setTextColor(colors, photoCreatedAtView, ColorMap.TextColor.TERTIARY);
            // created_at is parsed with the server date format, then turned into relative "time
            // ago" text.
            String photoCreatedAt = DateFormats.getTimeAgo(
                    DateFormats.getDateInMillis(photoCreatedAtString, DateFormats.getServerFormat()));
            photoCreatedAtView.setText(photoCreatedAt);

            // The author photo and its placeholder appear only when a photo URL exists and the
            // item has no title; titled items hide both.
            if (!TextUtils.isEmpty(authorPhotoUrl) && photoTitle == null) {
                authorPhotoImageView.setImageURL(authorPhotoUrl);
                authorPhotoImageView.setVisibility(View.VISIBLE);
                authorPhotoImagePlaceholderView.setVisibility(View.VISIBLE);
            } else {
                authorPhotoImageView.setVisibility(View.GONE);
                authorPhotoImagePlaceholderView.setVisibility(View.GONE);
            }

            // Nothing here runs when there is no small image. With a video URL, the play button is
            // shown and tapping the image opens the video screen. Otherwise, if an original image
            // URL exists, tapping the image opens it in the viewer.
            if (smallImageUrl != null) {
                photoImageView.setImageURL(smallImageUrl, null);
                if (videoUrl != null) {
                    videoPlayImageView.setVisibility(View.VISIBLE);
                    photoImageView.setOnClickListener(videoOnClickListener(videoUrl));
                }else if (originalImageUrl != null) {
                    photoImageView.setOnClickListener(photoOnClickListener(originalImageUrl));
                }
            }
        } else {
            // The cast requires the host to be the app's Activity subclass; the photo fetch runs
            // asynchronously through execute.
            FetchResource resource = new FetchResource((Activity) getActivity(), "photos");
            resource.new FetchPhotos().execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Tries the markers "attendees/", "members/" and "speakers/" in that order. The first split
     * that yields more than one piece parses the second piece as a long and opens the matching
     * screen. For example, ".../attendees/42" splits into ["...", "42"] and opens AttendeeActivity
     * with attendee_id 42. The text after the marker must be a bare number, or Long.parseLong
     * throws. A link with no marker opens nothing.
     */
    public void profileSelected(String profileLink) {
        String attendeePattern = "attendees\\/";
        String[] attendeeResults = profileLink.split(attendeePattern);

        if (attendeeResults.length > 1) {
            long attendeeId = Long.parseLong(attendeeResults[1]);
            Intent intent = new Intent(getActivity(), AttendeeActivity.class);
            intent.putExtra("attendee_id", attendeeId);
            startActivity(intent);
            return;
        }

        String memberPattern = "members\\/";
        String[] memberResults = profileLink.split(memberPattern);

        if (memberResults.length > 1) {
            long memberId = Long.parseLong(memberResults[1]);
            Intent intent = new Intent(getActivity(), MemberActivity.class);
            intent.putExtra("member_id", memberId);
            startActivity(intent);
            return;
        }

        String speakerPattern = "speakers\\/";
        String[] speakerResults = profileLink.split(speakerPattern);

        if (speakerResults.length > 1) {
            long speakerId = Long.parseLong(speakerResults[1]);
            Intent intent = new Intent(getActivity(), SpeakerActivity.class);
            intent.putExtra("speaker_id", speakerId);
            startActivity(intent);
        }
    }

    /**
     * Counts as playing whenever playWhenReady is set and the player has not ended, so a player
     * that is still buffering with playWhenReady set also counts as playing.
     */
    public boolean isVideoPlaying() {
        return videoPlayer != null
                && videoPlayer.getPlayWhenReady()
                && videoPlayer.getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean isVideoEnded() {
        return videoPlayer != null && videoPlayer.getPlaybackState() == Player.STATE_ENDED;
    }

    /**
     * Three cases: if playing, pause. If ended, seek back to the start and play again. Otherwise
     * (paused, or just prepared), start playing.
     */
    public void togglePlayback() {
        if (videoPlayer == null) {
            return;
        }
        if (isVideoPlaying()) {
            videoPlayer.setPlayWhenReady(false);
        } else if (isVideoEnded()) {
            videoPlayer.seekTo(0);
            videoPlayer.setPlayWhenReady(true);
        } else  {
            videoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Sends a one-element URL list with start position 0, so the viewer opens on this single
     * image.
     */
    View.OnClickListener photoOnClickListener(String imgUrl) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<String> imgUrls = new ArrayList<String>();
                imgUrls.add(imgUrl);
                Intent intent = new Intent(getActivity(), ImageActivity.class);
                intent.putExtra("com.zenmebex.android.FRAGMENT_INDEX", 2);
                intent.putExtra("com.zenmebex.android.IMAGE_POSITION", 0);
                intent.putExtra("com.zenmebex.android.IMAGE_URLS", imgUrls);
                startActivity(intent);
            }
        };
    }

    /**
     * Hands the URL to a separate video screen; this path is independent of the inline player.
     */
    View.OnClickListener videoOnClickListener(String videoUrl) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoVideoActivity.class);
                intent.putExtra("video_url", videoUrl);
                startActivity(intent);
            }
        };
    }

    // MARK: video exoplayer methods

    void createVideoPlayer() {
        // An existing player is kept as it is, and no player is built without a URL.
        if (videoPlayer != null || videoUrl == null) {
            return;
        }
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The adaptive track selection uses the bandwidth meter to choose tracks.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        videoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        videoPlayerView.setPlayer(videoPlayer);
        // Registering the fragment as a listener makes onPlayerStateChanged show the player view
        // and refresh the icon.
        videoPlayer.addListener(this);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                getContext(), Util.getUserAgent(getContext(), "gdios"), null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The extractor source reads the file at videoUrl directly; the null handler and listener
        // mean no load events are reported.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoUrl),
                dataSourceFactory, extractorsFactory, null, null);
        // prepare begins loading, but playback starts only once togglePlayback sets playWhenReady.
        videoPlayer.prepare(videoSource);
    }

    void releaseVideoPlayer() {
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.release();
        // Clearing the field lets the next tap build a fresh player; the view is hidden until the
        // next ready state shows it again.
        videoPlayer = null;
        videoPlayerView.setPlayer(null);
        videoPlayerView.setVisibility(View.GONE);
    }

    void updateVideoPlayView() {
        if (isVideoPlaying()) {
            videoPlayImageView.setImageResource(R.drawable.video_pause);
        } else {
            videoPlayImageView.setImageResource(R.drawable.video_play);
        }
    }

    // MARK: Player.EventListener

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The player view stays hidden until the first ready state, so the still image remains on
        // screen while the video buffers.
        if (playbackState == Player.STATE_READY) {
            videoPlayerView.setVisibility(View.VISIBLE);
        }
        // Runs on every state change. At STATE_ENDED, isVideoPlaying becomes false, so the icon
        // returns to play.
        updateVideoPlayView();
    }

    @Override
    public void onPositionDiscontinuity() {
        // Do nothing.
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Do nothing.
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Do nothing.
    }
}
