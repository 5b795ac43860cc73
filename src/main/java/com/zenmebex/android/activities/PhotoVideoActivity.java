/*
 * Plays the video whose URL arrives in the "video_url" intent extra with ExoPlayer. onCreate
 * builds the media source once. Each onResume creates a new player, attaches it to the view,
 * prepares it with that source and starts playback. Each onPause releases that player, so playback
 * never outlives the visible activity.
 */
package com.zenmebex.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.zenmebex.android.R;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PhotoVideoActivity extends AppCompatActivity{

    SimpleExoPlayerView videoPlayerView;
    SimpleExoPlayer videoPlayer;
    MediaSource videoSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_video_view);

        videoPlayerView = (SimpleExoPlayerView) findViewById(R.id.photo_video);

        String videoUrl = getIntent().getStringExtra("video_url");

        // The user agent is built from "gdios", and the null listener means no transfer events are
        // reported.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                Util.getUserAgent(getApplicationContext(), "gdios"), null);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The two nulls are the event handler and listener, so load errors are not reported to
        // this activity.
        this.videoSource = new ExtractorMediaSource(Uri.parse(videoUrl),
                dataSourceFactory, extractorsFactory, null, null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Handler mainHandler = new Handler();

        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        this.videoPlayer =
                ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);

        this.videoPlayerView.setPlayer(this.videoPlayer);
        this.videoPlayer.prepare(this.videoSource);
        // Playback starts by itself as soon as enough data is buffered.
        this.videoPlayer.setPlayWhenReady(true);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing frees the player's resources; nulling the field leaves onResume to build a
        // fresh player, which is prepared from the same source again.
        this.videoPlayer.release();
        this.videoPlayer = null;

    }
}
