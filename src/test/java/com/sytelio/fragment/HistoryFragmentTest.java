/*
 * Checks the history screen, opened from the left menu, against the test server. Views recorded
 * through the API appear newest first with each film listed once, and search narrows the grid. In
 * edit mode, Delete removes only ticked films, both on screen and on the server. A delete whose
 * film was already removed elsewhere still reloads the list, and a pull-up then fetches the next
 * page.
 */
package com.sytelio.fragment;

import static com.sytelio.fragment.BestFilmFragmentTest.await;
import static com.sytelio.fragment.BestFilmFragmentTest.expectNames;
import static com.sytelio.fragment.BestFilmFragmentTest.grid;
import static com.sytelio.fragment.BestFilmFragmentTest.menu;
import static com.sytelio.fragment.BestFilmFragmentTest.search;
import static com.sytelio.fragment.BestFilmFragmentTest.serverNames;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History, from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest extends ServerTest {

    @Test
    public void historyListsViewsNewestFirstSearchAndDelete() throws Exception {
        String token = login();
        // Film 3 is viewed again last, so it heads the list and appears only once: City Rush, then
        // Mountain Morning.
        for (String id : new String[] {"3", "2", "3"}) {
            api("View", "token", token, "film_id", id);
        }
        MainActivity main = startMain().get();
        // Position 7 in the left menu list opens history.
        menu(main, 7);
        // The menu switches fragments asynchronously, so the test waits for the tagged fragment to
        // have a view before reading it.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("history fragment").getView() != null);
        View view = main.getSupportFragmentManager().findFragmentByTag("history fragment").getView();
        GridView grid = grid(view);
        expectNames(grid, "City Rush", "Mountain Morning");

        search(main, view, "mountain");
        expectNames(grid, "Mountain Morning");
        // An empty search brings back the full history.
        search(main, view, "");
        expectNames(grid, "City Rush", "Mountain Morning");

        view.findViewById(R.id.btn_edit).performClick();
        // The first click turns on edit mode, where item clicks tick cells instead of opening
        // films.
        view.findViewById(R.id.btn_delete).performClick(); // nothing ticked: the grid stays as it is
        expectNames(grid, "City Rush", "Mountain Morning");
        grid.performItemClick(null, 0, 0);
        view.findViewById(R.id.btn_delete).performClick();
        expectNames(grid, "Mountain Morning");
        // The server's own list confirms the delete reached it.
        assertEquals("[Mountain Morning]", serverNames("GetRecentViewFilmList", token).toString());

        // another device has taken the ticked film out of the history and viewed more than a page of films:
        // the failed delete still reloads the list, and a pull-up brings the rest once
        publicFilmsAtLeast(token, 22);
        // Removing film 2 on the server means the tick below points at a film that is already out
        // of the history.
        api("DeleteRecentView", "token", token, "film_id", "2");
        // This records 21 more views, one for every id except 2, which is more than the 20 cells
        // of a first page.
        for (int id = 1; id <= 22; id++) {
            if (id != 2) api("View", "token", token, "film_id", id + "");
        }
        // The grid has not reloaded yet, so position 0 is still the film that was removed on the
        // server.
        grid.performItemClick(null, 0, 0);
        view.findViewById(R.id.btn_delete).performClick();
        // Even though the delete fails, the grid reloads and shows a full first page.
        await(() -> grid.getAdapter().getCount() == 20);
        ((HistoryFragment) main.getSupportFragmentManager().findFragmentByTag("history fragment"))
                .onPullUpToRefresh((PullToRefreshBase) view.findViewById(R.id.film_two_cell_gridview));
        // The pull-up adds exactly one cell, so the 21 viewed films are each shown once.
        await(() -> grid.getAdapter().getCount() == 21);
    }
}
