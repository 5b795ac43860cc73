package com.zenmebex.android.fragments;

import android.content.*;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.*;
import com.zenmebex.android.Activity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static com.zenmebex.android.AppTestSupport.*;
import static com.zenmebex.android.activities.TabBarActivityTest.*;
import static com.zenmebex.android.data.providers.MessageProvider.getContentUri;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BasicListFragmentTest {
  public static class Messages extends BasicListFragment {
    public Loader<Cursor> onCreateLoader(int id, Bundle args) { return new CursorLoader(getActivity(), getContentUri(1), null, null, null, null); }
    public ColoredCursorAdapter createListAdapter() {
      return new ColoredCursorAdapter(application().getActiveGathering().getDesign().getColors(), new java.util.HashMap<>(),
          getActivity(), android.R.layout.simple_list_item_1, null, new String[]{"subject"}, new int[]{android.R.id.text1});
    }
    public Intent getListItemClickIntent(long id) { return new Intent().putExtra("id", id); }
  }

  @Test public void listFillsAndAClickOpensTheRow() {
    insert(getContentUri(1), "_id", 9, "subject", "Welcome");
    Messages fragment = new Messages();
    Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    ListView list = fragment.getListView();
    await(() -> list.getCount() > 0);
    assertEquals("Welcome", ((TextView) list.getAdapter().getView(0, null, list)).getText());
    list.performItemClick(null, 0, 9);
    assertEquals(9, nextStarted().getLongExtra("id", 0));
  }
}
