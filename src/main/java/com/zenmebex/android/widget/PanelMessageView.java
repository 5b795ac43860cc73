/*
 * Shows the newest messages of the active gathering as pages in the inherited pager, one message
 * per page. The superclass constructor calls setupData, which starts MessageLoader; when its
 * cursor arrives the rows are copied into messagesList and reload() asks the pager adapter to
 * rebuild. The adapter then calls generateView for each page. That method styles the page from the
 * panel colours and starts one of three portrait loaders, chosen by the message's author kind, to
 * fill the header icon. Tapping a page opens MessageActivity for that message.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.MessagesFeature;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

public class PanelMessageView extends PanelPagingView
{
	/**
	 * Shared by the loader callbacks and the pager methods. It is read while the superclass
	 * constructor is still running, before any load has finished, so every reader creates it
	 * lazily instead of assuming it exists.
	 */
	List<PanelMessageData> messagesList;

	public PanelMessageView(Context context)
	{
		super(context);
	}

	/**
	 * The page width of 1.0f shows one message per screen, so advancePage steps by (int)(1 / 1.0f)
	 * = 1 page and wraps to 0 after the last one. The panel height is fixed at 80dp.
	 */
	public PanelMessageView(Context context, PhonePanel panelData, ViewGroup parent, ColorMap colorMap)
	{
		super(context, panelData, parent, colorMap, 1.0f);
		super.setHeightInPixels(UI.dpToPx(context, 80));
	}

	@Override
	void setupData(PhonePanel panelData)
	{
		final Activity activity = (Activity) getContext();
		// Each call takes a fresh loader id from the activity and passes the intent extras as
		// arguments, although MessageLoader.onCreateLoader does not read them.
		activity.getSupportLoaderManager().initLoader(activity.generateLoaderId(), activity.getIntent().getExtras(), new MessageLoader());
	}

	@Override
	public boolean fadeAnimation()
	{
		// Cross-fading is used unless the panel's "fade" setting is present and false.
		return getSettingValue("fade") != null ? getSettingValue("fade").getAsBoolean() : true;
	}

	public int getDisplayLimit()
	{
		// With no "displayLimit" setting at most 8 messages are requested. The value is put into
		// the provider URI rather than applied here.
		return getSettingValue("displayLimit") != null ? getSettingValue("displayLimit").getAsInt() : 8;
	}

	@Override
	int getNumberOfItems()
	{
		// Returns 0 until MessageLoader has delivered rows, so the first adapter pass and the
		// offscreen page limit set in the superclass constructor both see an empty pager.
		if ( messagesList == null ) messagesList = new ArrayList<>();
		return messagesList.size();
	}

	@Override
	ViewGroup generateView(ViewGroup parent, int position)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.panel_message_view, parent, false);

		// Relies on position being below messagesList.size(), which holds because the adapter's
		// count comes from getNumberOfItems.
		PanelMessageData messageData = messagesList.get(position);

		setupBackground(layout);

		View header = layout.findViewById(R.id.header);
		header.setBackgroundResource(getLeftHeaderDrawable());
		Drawable background = header.getBackground();
		// The header is tinted with the panel background colour shifted by 0.04. The direction of
		// the shift depends on whether the background is light, so the header stays just
		// distinguishable either way.
		boolean isLight = UI.isLightColor(getPanelBackgroundColor());
		background.setColorFilter(UI.offsetColor(getPanelBackgroundColor(), 0.04f, isLight), PorterDuff.Mode.SRC_ATOP);
		background.setAlpha(alpha);

		LinearLayout root = (LinearLayout)layout.findViewById(R.id.root);
		// The position is stored on the view and read back at click time. The id therefore comes
		// from whatever message sits at that index in the current list.
		root.setTag(position);
		root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getContext(), MessageActivity.class);
				intent.putExtra("message_id", messagesList.get((int) view.getTag()).id);
				getContext().startActivity(intent);
			}
		});

		TextView subject = (TextView)layout.findViewById(R.id.subject);
		subject.setTextColor(primaryTextColor);
		subject.setText(messageData.subjectName);
		
		TextView date = (TextView)layout.findViewById(R.id.date);
		// sentTime is kept as the server string and is formatted here in the gathering's time
		// zone, using the hour-minute-day-month-year pattern from resources.
		String timeText = 
			new ServerDateTimeFormatter(((Activity)getContext()).getGDApplication().getActiveGathering().getTimeZone())
				.format(messageData.sentTime, getResources().getString(R.string.hour_minute_hyphen_day_month_year));
		date.setTextColor(primaryTextColor);
		date.setText(timeText);

		TextView author = (TextView)layout.findViewById(R.id.author);
		author.setTextColor(primaryTextColor);
		author.setText(messageData.senderName);

        // Looks up the "messages" feature in the gathering configuration to get the default header
        // icon, which a portrait loader may later replace.
        MessagesFeature messageFeature = (MessagesFeature) ((Activity) (getContext())).getGDApplication().getActiveGathering().getConfiguration().getFeatures().get("messages");

        WebImageView headerIcon = (WebImageView)layout.findViewById(R.id.headericon);
        headerIcon.setImageResource(messageFeature.getIconDrawableId(getContext()));

        // A portrait is requested only when the author kind is set and the id is positive.
        // Otherwise the default icon is tinted to the text colour. An unrecognised kind keeps the
        // default icon untinted.
        if ( messageData.authorKind != null && messageData.authorId > 0) {
			switch(messageData.authorKind) {
				// Every generateView call starts a new loader with a new id. A page the pager
				// builds again therefore queries again.
				case "attendee":
					((Activity) getContext()).getSupportLoaderManager().initLoader(((Activity) getContext()).generateLoaderId(), ((Activity) getContext()).getIntent().getExtras(), new AttendeePortraitLoader(headerIcon, messagesList.get(position).authorId));
					break;
				case "member":
					((Activity) getContext()).getSupportLoaderManager().initLoader(((Activity) getContext()).generateLoaderId(), ((Activity) getContext()).getIntent().getExtras(), new MemberPortraitLoader(headerIcon, messagesList.get(position).authorId));
					break;
                case "speaker":
                    ((Activity) getContext()).getSupportLoaderManager().initLoader(((Activity) getContext()).generateLoaderId(), ((Activity) getContext()).getIntent().getExtras(), new SpeakerPortraitLoader(headerIcon, messagesList.get(position).authorId));
                    break;
			}
		} else {
			headerIcon.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
		}

		return layout;
	}

	/**
	 * Holds one cursor row. clickId is the row's index in messagesList at load time.
	 */
	class PanelMessageData
	{
		long id;
		String subjectName;
		String body;
		String senderName;
		String sentTime;
        long authorId;
        String authorKind;
		boolean viewed;
		int clickId;
	}

	class MessageLoader implements LoaderManager.LoaderCallbacks<Cursor>
	{
		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args)
		{
			// The list is emptied as soon as a new query is created. The pager is not notified
			// until onLoadFinished calls reload.
			if ( messagesList == null ) messagesList = new ArrayList<>();
			messagesList.clear();

			// The two CASE columns yield 1 when a message_views row exists for the message and
			// NULL otherwise. Only "viewed" is read back.
			String[] projection = new String[] {
				"_id",
				"author_id",
				"author_kind",
				"sender_name",
				"subject",
				"sent_at",
				"body",
				"CASE WHEN message_views.message_id IS NOT NULL THEN 1 END AS viewed",
				"CASE WHEN message_views.message_id IS NOT NULL THEN 1 END AS unread"
			};

			// The gathering id and the display limit go into the content URI, and rows arrive
			// newest first by sent_at.
			return new CursorLoader(getContext(),
					MessageProvider.getContentUri(((Activity)getContext()).getGDApplication().getActiveGathering().getId(), getDisplayLimit()),
					projection, null, null, "sent_at DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
		{
			// The list is rebuilt from scratch on each delivery, so a reloaded cursor replaces the
			// earlier messages instead of adding to them.
			if ( messagesList == null ) messagesList = new ArrayList<>();
			messagesList.clear();

			// On an empty cursor moveToFirst leaves it after the last row, the loop body never
			// runs, and the pager gets zero pages.
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				PanelMessageData message = new PanelMessageData();
				CursorHelper ch = new CursorHelper(cursor);
                message.authorId = ch.getLong("author_id");
                message.authorKind = ch.getString("author_kind");
				message.senderName = ch.getString("sender_name");
				message.subjectName = ch.getString("subject");
				message.sentTime = ch.getString("sent_at");
				message.viewed = ch.getBoolean("viewed");
				message.body = ch.getString("body");
				// clickId equals the index the row is stored at. For example, the third row read
				// gets 2.
				message.clickId = messagesList.size();
				message.id = ch.getLong("_id");
				messagesList.add(message);
				cursor.moveToNext();
			}
			// reload posts notifyDataSetChanged to the UI thread, which makes the adapter re-query
			// getNumberOfItems and the pages.
			reload();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{}
	}

	/**
	 * Fetches one attendee's photo_url and shows it in the header icon captured at construction.
	 */
	class AttendeePortraitLoader implements LoaderManager.LoaderCallbacks<Cursor> {
		WebImageView imageView;
		long userId;

		public AttendeePortraitLoader(WebImageView imageView, long attendeeId) {
			this.imageView = imageView;
			this.userId = attendeeId;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
			String[] projection = new String[] {
				"photo_url"
			};
			return new CursorLoader(getContext(),
				AttendeeProvider.getContentUri(((Activity) getContext()).getGDApplication().getActiveGathering().getId(), userId),
				projection, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

			if (imageView == null) return;

			// If a row is found but its URL is null, the icon set in generateView stays. If no row
			// is found, the tinted profile feature icon is shown instead.
			if (c != null && c.moveToFirst()) {
				String imageURL = new CursorHelper(c).getString("photo_url");
				if (imageURL != null) {
					imageView.setImageURL(imageURL);
				}
			} else {
                ProfileFeature profileFeature = (ProfileFeature) ((Activity) (getContext())).getGDApplication().getActiveGathering().getConfiguration().getFeatures().get("profile");
                imageView.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
                imageView.setImageResource(profileFeature.getIconDrawableId(getContext()));
			}

			// Notifies the adapter after every portrait result, including the fallback case.
			reload();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	}

	/**
	 * Same flow as AttendeePortraitLoader, but it queries MemberProvider and reads the image_url
	 * column.
	 */
	class MemberPortraitLoader implements LoaderManager.LoaderCallbacks<Cursor> {
		WebImageView imageView;
		long userId;

		public MemberPortraitLoader(WebImageView imageView, long memberId) {
			this.imageView = imageView;
			this.userId = memberId;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
			String[] projection = new String[] {
				"image_url"
			};
			return new CursorLoader(getContext(),
				MemberProvider.getContentUri(((Activity) getContext()).getGDApplication().getActiveGathering().getId(), userId),
				projection, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

			if (imageView == null) return;

			if (c != null && c.moveToFirst()) {
				String imageURL = new CursorHelper(c).getString("image_url");
				if (imageURL != null) {
					imageView.setImageURL(imageURL);
				}
			} else {
                ProfileFeature profileFeature = (ProfileFeature) ((Activity) (getContext())).getGDApplication().getActiveGathering().getConfiguration().getFeatures().get("profile");
                imageView.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
                imageView.setImageResource(profileFeature.getIconDrawableId(getContext()));
			}

			reload();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {}
	}

    /**
     * Same flow as AttendeePortraitLoader, querying SpeakerProvider for the photo_url column.
     */
    class SpeakerPortraitLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        WebImageView imageView;
        long userId;

        public SpeakerPortraitLoader(WebImageView imageView, long speakerId) {
            this.imageView = imageView;
            this.userId = speakerId;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            String[] projection = new String[] {
                "photo_url"
            };
            return new CursorLoader(getContext(),
                SpeakerProvider.getContentUri(((Activity) getContext()).getGDApplication().getActiveGathering().getId(), userId),
                projection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

            if (imageView == null) return;

            if (c != null && c.moveToFirst()) {
                String imageURL = new CursorHelper(c).getString("photo_url");
                if (imageURL != null) {
                    imageView.setImageURL(imageURL);
                }
            } else {
                // Falls back to the profile feature's icon, tinted with the panel's primary text
                // colour, when the speaker row is absent.
                ProfileFeature profileFeature = (ProfileFeature) ((Activity) (getContext())).getGDApplication().getActiveGathering().getConfiguration().getFeatures().get("profile");
                imageView.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
                imageView.setImageResource(profileFeature.getIconDrawableId(getContext()));

            }

            reload();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {}
    }
}
