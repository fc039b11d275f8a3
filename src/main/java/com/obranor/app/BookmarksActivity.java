/*
 * Lists the bookmarks stored in the local database and lets a long press open a context menu that
 * either opens the deal online or deletes the bookmark. The bookmarks list is shared by
 * BookmarkAdapter and the context-menu handler. Deleting removes the row from the Bookmarks table,
 * then removes it from that same list, then notifies the adapter, so list positions keep matching
 * the rows on screen.
 */
package com.obranor.app;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.obranor.adapter.BookmarkAdapter;
import com.obranor.model.BookmarkItem;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.DatabaseHelper;

import java.util.List;

public class BookmarksActivity extends AnalyticsActivity {
    private ActionBar actionBar;
    private ListView listView;
    /**
     * Raw list returned by DatabaseHelper.getBookmarks; the same instance is handed to
     * BookmarkAdapter, so removing an item here changes what the adapter shows.
     */
    private List bookmarks;
    private BookmarkAdapter adapter;
    private DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_bookmarks);

        listView = (ListView) findViewById(R.id.list_view);

        // Create dbHelper and load data from db
        dbHelper = new DatabaseHelper(this);
        bookmarks = dbHelper.getBookmarks();

        adapter = new BookmarkAdapter(this, bookmarks);
        // BookmarkAdapter is passed into the wrapper created here, and the wrapper, bound to the
        // list view on the next line, is the adapter the list view actually gets.
        com.a.a.b.a.a animationAdapter = new com.a.a.b.a.a(adapter);
        animationAdapter.a(listView);
        listView.setAdapter(animationAdapter);

        // Registering the list view makes a long press on a row call onCreateContextMenu with this
        // view, whose id the handler below checks before inflating the menu.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.list_view) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.bookmarks, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is used directly as the index into bookmarks, so the list must stay in the
        // same order as the rows the adapter shows.
        BookmarkItem bookmark = (BookmarkItem) bookmarks.get(info.position);

        switch (item.getItemId()) {
            case R.id.show:
                // Show opens the online detail screen, passing only the bookmark's deal id under
                // the deal_id extra.
                Intent intent = new Intent(BookmarksActivity.this, DealDetailOnlineActivity.class);
                intent.putExtra("deal_id", bookmark.dealId);
                startActivity(intent);
                return true;
            case R.id.delete:
                int deal_id = bookmark.dealId;

                // Open a fresh helper to delete the bookmark row
                DatabaseHelper dbHelper = new DatabaseHelper(this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The int id is joined into the where clause, so every Bookmarks row whose deal_id
                // equals it is deleted; no selection arguments are needed.
                String selection = "deal_id" + "=" + deal_id;
                db.delete("Bookmarks", selection, null);
                db.close();
                Toast.makeText(this, "از لیست نشان شده ها حذف شد", Toast.LENGTH_SHORT).show();
                // Removing by the same position after the database delete keeps the in-memory list
                // matching the table, and notifyDataSetChanged redraws the list without reloading
                // from the database.
                bookmarks.remove(info.position);
                adapter.notifyDataSetChanged();
                return true;
        }

        // Menu items other than show and delete fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).a();
    }
}
