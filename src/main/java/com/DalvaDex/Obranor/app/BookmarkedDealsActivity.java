/*
 * Lists the bookmarked deals, read once from DatabaseHelper in onCreate and shown through
 * BookmarkAdapter wrapped in com.a.a.a.a.a_2. An empty view appears when there are none. A long
 * press opens the bookmarks context menu. Its delete item removes the bookmark from storage and
 * from the in-memory list; its show item opens DealDetailActivity for that deal.
 */
package com.DalvaDex.Obranor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.BookmarkAdapter;
import com.DalvaDex.Obranor.model.Deal;
import com.DalvaDex.Obranor.util.DatabaseHelper;
import com.DalvaDex.Obranor.util.DealBookmarks;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class BookmarkedDealsActivity extends BaseActivity {

    /**
     * Passed to BookmarkAdapter; context-menu positions index straight into this list.
     */
    private List<Deal> deals;
    private BookmarkAdapter adapter;
    private ListView listView;
    private DatabaseHelper dealsDatabase;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarked_deals);
        tracker = ((AppController)getApplication()).getTracker();

        listView = (ListView) findViewById(R.id.list_view);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        dealsDatabase = new DatabaseHelper(this);
        deals = dealsDatabase.getBookmarkedDeals();

        adapter = new BookmarkAdapter(BookmarkedDealsActivity.this, deals);

        com.a.a.a.a.a_2 wrapperAdapter = new com.a.a.a.a.a_2(adapter);
        wrapperAdapter.a(listView);

        listView.setAdapter(wrapperAdapter);
        // Registering the list is what routes long presses on it to onCreateContextMenu.
        registerForContextMenu(listView);

    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_bookmarked_deals));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The bookmarks menu is inflated only for the list view, so any other view gets only the
        // base menu.
        if (v.getId() == R.id.list_view) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.bookmarks, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is used as an index into deals, so the positions the wrapped adapter
        // reports must match this list's order.
        final Deal deal = deals.get(info.position);

        switch (item.getItemId()) {
            case R.id.delete:
                // Removed from persistent bookmarks first, then from the local list by position,
                // and the adapter is notified so the row disappears without reloading from the
                // database.
                DealBookmarks.removeBookmark(this, deal.getId());
                deals.remove(info.position);
                adapter.notifyDataSetChanged();
                result = true;
                break;

            case R.id.show:
                //Open deal details
                Intent detailsActivity = new Intent(BookmarkedDealsActivity.this, DealDetailActivity.class);
                // DealDetailActivity receives only the deal id, under deal_id.
                detailsActivity.putExtra("deal_id", deal.getId());

                BookmarkedDealsActivity.this.startActivity(detailsActivity);
                result = true;

                break;

            default:
                // Any other item falls through to the base class, and its return value is passed
                // back.
                result = super.onContextItemSelected(item);
        }

        return result;
    }

}
