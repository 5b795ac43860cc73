/*
 * Rotates one view flipper through announcements from two content queries, broadcast messages and
 * tweets, showing a new one every five seconds. Each loader callback stores its cursor under its
 * loader id and rebuilds a MergeCursor over both, messages first, stopping the rotation before the
 * swap and posting it again after. The rotation runnable steps the merged cursor forward, wrapping
 * to the first row. It picks a view class from the row's announcement_type column and binds the
 * row into a pooled view that is not currently shown, creating one if none is free. Rotation runs
 * only between onResume and onPause, and it uses the flipper that onCreateView assigns.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.widget.AnnouncementView;
import com.zenmebex.android.widget.TweetView;
import com.zenmebex.android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementFragment extends Fragment {
	/**
	 * Keys are the literal announcement_type values that the two loader projections emit, so each
	 * row finds the view class that renders it; an unmapped type yields null.
	 */
	static final Map<String, Class<? extends AnnouncementView>> ANNOUNCEMENT_TYPE_MAP = new HashMap<String, Class<? extends AnnouncementView>>(2);
	/**
	 * Keyed by loader id, so a reload replaces only its own query's cursor; a query that has not
	 * delivered yet gives a null entry, which MergeCursor skips.
	 */
	Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>(2);
	MergeCursor mergeCursor;
	ViewFlipper flipper;
	/**
	 * Views are added here and to the flipper together, so a view's index in this list equals its
	 * child index in the flipper.
	 */
	List<AnnouncementView> announcementViews = new ArrayList<AnnouncementView>(4);
	Handler flipperHandler;
	Runnable flipperRunnable;
	int messageLoaderId;
	int tweetLoaderId;

	static {
		AnnouncementFragment.ANNOUNCEMENT_TYPE_MAP.put("message", MessageView.class);
		AnnouncementFragment.ANNOUNCEMENT_TYPE_MAP.put("tweet", TweetView.class);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flipperHandler = new Handler();
		flipperRunnable = new Runnable() {
			@Override
			public void run() {		
				// Nothing is posted again on this branch, so rotation stays stopped until a loader
				// finishes and posts the runnable anew.
				if (mergeCursor == null || mergeCursor.isClosed() || mergeCursor.getCount() == 0) {
					flipper.setVisibility(View.GONE);
				} else { 	
					flipper.setVisibility(View.VISIBLE);
					// moveToNext fails past the last row and moveToFirst wraps around; with 2
					// messages and 3 tweets the position runs 0 to 4, then back to 0.
					if (!mergeCursor.isClosed() && (mergeCursor.moveToNext() || mergeCursor.moveToFirst())) {											
						CursorHelper helper = new CursorHelper(mergeCursor);						
						Class<? extends AnnouncementView> viewClass = ANNOUNCEMENT_TYPE_MAP.get(helper.getString("announcement_type"));
						AnnouncementView availableView = getAvailableView(viewClass);
						availableView.bindView(helper);
						flipper.setDisplayedChild(announcementViews.indexOf(availableView));
						// The runnable reschedules itself only after a row was shown.
						flipperHandler.postDelayed(this, 5000);			
					}
				}
			}
		};
	}

	/**
	 * Returns a view other than the current child so the fade animates between two distinct views;
	 * two tweets in a row end up alternating between two TweetView instances.
	 */
	AnnouncementView getAvailableView(Class<? extends AnnouncementView> viewClass) {
		for (AnnouncementView view : announcementViews) {
			if ( viewClass.isInstance(view) && (view != flipper.getCurrentView()))
				return view;
		}
		return createAnnouncementView(viewClass);
	}

	/**
	 * Needs a public constructor taking a Context. On any failure the stack trace is logged and
	 * null is returned, and nothing is added to the pool or the flipper.
	 */
	AnnouncementView createAnnouncementView(Class<? extends AnnouncementView> viewClass) {
		AnnouncementView view = null;
		try {
			view = viewClass.getConstructor(Context.class).newInstance(getActivity());
			view.setColors(this.getGatheringDesign().getColors());
			announcementViews.add(view);
			flipper.addView(view);	
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		this.messageLoaderId = generateLoaderId();
		getLoaderManager().initLoader(this.messageLoaderId, null, new AnnouncementLoader(getActivity()){
			public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
				// The constant column tags every row for the view lookup; sent_at is aliased to
				// time to match the tweet query's time column, and only rows with no author_id are
				// selected.
				String[] projection = new String[] { "'message' AS announcement_type", "_id", "subject", "sent_at AS time", "body" };
				return new CursorLoader(context,
						MessageProvider.getContentUri(getActiveGathering().getId(), getHomeFeature().getRotatingMessageLimit()),
						projection,
						"author_id IS NULL",
						null,
						null);
			}
		});

		this.tweetLoaderId = generateLoaderId();
		getLoaderManager().initLoader(this.tweetLoaderId, null, new AnnouncementLoader(getActivity()){
			public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
				// Tagged 'tweet', so these rows map to TweetView.
				String[] projection = new String[] { "'tweet' AS announcement_type", "tweet_id", "profile_image_url", "author_name", "screen_name", "text", "time"};
				return new CursorLoader(getActivity(),
						TweetProvider.getContentUri(getActiveGathering().getId()),
						projection,
						null,
						null,
						null);		    							
			} 
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		flipper = (ViewFlipper)inflater.inflate(R.layout.tweet_fragment, container, false);
		flipper.setInAnimation(this.getActivity(), android.R.anim.fade_in);
		flipper.setOutAnimation(this.getActivity(), android.R.anim.fade_out);
		return flipper;
	}

	@Override
	public void onPause() {
		// Drops the pending tick so nothing rotates while paused; onResume posts the runnable
		// again at once.
		flipperHandler.removeCallbacks(flipperRunnable);		
		super.onPause();
	}

	@Override
	public void onResume() {
		flipperHandler.post(flipperRunnable);
		super.onResume();
	}
	
	abstract class AnnouncementLoader implements LoaderManager.LoaderCallbacks<Cursor> {		
		Context context;
		
		AnnouncementLoader(Context c) {
			context = c;
		}
		

        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	        // Clearing the pending tick before posting again keeps a single five-second chain;
	        // without it, each load would start another chain and speed up the rotation.
	        flipperHandler.removeCallbacks(flipperRunnable);
        	cursors.put(loader.getId(), cursor);
			mergeCursor = new MergeCursor(new Cursor[] { cursors.get(messageLoaderId), cursors.get(tweetLoaderId) });			        	
        	flipperHandler.post(flipperRunnable);			        	
        }

        public void onLoaderReset(Loader<Cursor> loader) {
	        flipperHandler.removeCallbacks(flipperRunnable);
			// Once mergeCursor is null, the runnable hides the flipper if it runs again; entries
			// in cursors stay as they are.
			mergeCursor = null;
        }
	}	
	
	static class MessageView extends AnnouncementView implements View.OnClickListener {
		long messageId;
		TextView subjectField;
		TextView timeField;
		TextView bodyField;
		public MessageView(Context context) {
			super(context);
		}

		@Override
        protected void buildView() {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.message_announcement, this);
			view.setOnClickListener(this);
			subjectField = (TextView) view.findViewById(R.id.subject);
			timeField = (TextView) view.findViewById(R.id.time);
			bodyField = (TextView) view.findViewById(R.id.body);
        }

		@Override
        public void bindView(CursorHelper helper) {
			messageId = helper.getLong("_id");
			String bodyHtml = helper.getString("body");

			subjectField.setText(helper.getString("subject"));			
			String announcementType = helper.getString("announcement_type");
            String time;
	        // Message rows carry the literal 'message' type, so they format the server time in the
	        // gathering's time zone with the resource pattern; other types show the raw time
	        // string.
	        if (announcementType.equals("message")) {			        	
                Gathering gathering = ((com.zenmebex.android.Activity) getContext()).getGDApplication().getActiveGathering();
                ServerDateTimeFormatter serverFormatter = new ServerDateTimeFormatter(gathering.getTimeZone());
                time = serverFormatter.format(helper.getString("time"), getResources().getString(R.string.hour_minute_hyphen_day_month_year));
            }
	        else {
	        	time = helper.getString("time");
	        }
	        timeField.setText(time);
			// The body is optional; its HTML is reduced to plain text.
			if (bodyHtml != null) {
				bodyField.setText(Html.fromHtml(bodyHtml).toString());
			}
		}

		@Override
        public void onClick(View v) {			
			Intent i = new Intent(getContext(), MessageActivity.class);
			// Opens the message whose _id was bound last.
			i.putExtra("message_id", messageId);
			getContext().startActivity(i);
        }

		@Override
        public void setColors(ColorMap colors) {
		    // Background uses the "bg" color, the subject the primary text color and the body the
		    // body text color.
		    this.setBackgroundColor(colors.getColor("bg"));
		    subjectField.setTextColor(colors.getColor(ColorMap.TextColor.PRIMARY.colorName));
		    bodyField.setTextColor(colors.getColor(ColorMap.TextColor.BODY.colorName));
		}
	}
}
