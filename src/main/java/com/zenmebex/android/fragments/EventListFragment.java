/*
 * Lists the events of the active gathering. The loader queries EventProvider for that gathering's
 * id, and the adapter binds rows to event_list_item with the gathering's colors. Tapping a row
 * opens check-in for that event.
 */
package com.zenmebex.android.fragments;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.PersonCheckInActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.ArrayUtils;

public class EventListFragment extends BasicListFragment {
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The shared event projection gets an extra day_time column. Selection, arguments and sort
		// order are null, so all events come back in the provider's default order.
		return new CursorLoader(getActivity(), EventProvider.getContentUri(((Activity) getActivity()).getActiveGathering().getId()),
				ArrayUtils.append(EventListLoader.EVENTS_PROJECTION, "day_time"), null, null, null);
	}

	public ColoredCursorAdapter createListAdapter() {
		// Row views are filled by pairing SPEAKER_EVENT_DISPLAY_COLUMNS with EVENT_VIEW_IDS and
		// colored by EVENT_LIST_TEXT_COLORS.
		return new ColoredCursorAdapter(((Activity) getActivity()).getGatheringDesign().getColors(),
				EventListLoader.EVENT_LIST_TEXT_COLORS, getActivity(), R.layout.event_list_item, null,
				EventListLoader.SPEAKER_EVENT_DISPLAY_COLUMNS, EventListLoader.EVENT_VIEW_IDS);
	}

	public Intent getListItemClickIntent(long id) {
		// The clicked row's id is passed as event_id for PersonCheckInActivity.
		return new Intent(getActivity(), PersonCheckInActivity.class).putExtra("event_id", id);
	}
}
