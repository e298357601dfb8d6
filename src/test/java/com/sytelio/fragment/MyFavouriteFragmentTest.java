/*
 * Checks the my-favourites screen, opened from the left menu, against the test server: favourites
 * set through the API, search, and deleting ticked films in edit mode. It confirms each delete
 * both on screen and in the server's favourite list. It also shows that Cancel drops ticks, that
 * edit mode stays on between deletes, and that paging still works after a delete.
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

/** My favourites, from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class MyFavouriteFragmentTest extends ServerTest {

    @Test
    public void favouritesListSearchAndDeleteTicked() throws Exception {
        String token = login();
        // The grid shows the newest favourite first, so films 4, 3, 2 and 1 appear as listed
        // below.
        for (String id : new String[] {"1", "2", "3", "4"}) {
            api("Favourite", "token", token, "film_id", id, "is_favourite", "true");
        }
        MainActivity main = startMain().get();
        // Position 5 in the left menu list opens my favourites.
        menu(main, 5);
        await(() -> main.getSupportFragmentManager().findFragmentByTag("my favorite fragment").getView() != null);
        View view = main.getSupportFragmentManager().findFragmentByTag("my favorite fragment").getView();
        GridView grid = grid(view);
        expectNames(grid, "Quiet Garden", "City Rush", "Mountain Morning", "Harbour Lights");

        search(main, view, "harbour");
        expectNames(grid, "Harbour Lights");
        search(main, view, "");
        expectNames(grid, "Quiet Garden", "City Rush", "Mountain Morning", "Harbour Lights");

        // a tick that Cancel drops is not waited for by the next Delete
        view.findViewById(R.id.btn_edit).performClick();
        // This ticks City Rush, and Cancel leaves edit mode without deleting it.
        grid.performItemClick(null, 1, 0);
        view.findViewById(R.id.btn_cancel).performClick();
        view.findViewById(R.id.btn_edit).performClick();
        // Positions 0 and 3 tick Quiet Garden and Harbour Lights.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 3, 0);
        // A freshly built cell view shows the tick, so the tick state lives in the adapter rather
        // than in a cell view.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.img_film_tick).getVisibility());
        view.findViewById(R.id.btn_delete).performClick();
        // City Rush survives, so the tick that Cancel dropped was not deleted.
        expectNames(grid, "City Rush", "Mountain Morning");
        assertEquals("[City Rush, Mountain Morning]", serverNames("GetFavouriteFilmList", token).toString());
        // later rounds in the same delete mode delete only what they tick, and reload
        grid.performItemClick(null, 0, 0);
        view.findViewById(R.id.btn_delete).performClick();
        expectNames(grid, "Mountain Morning");
        grid.performItemClick(null, 0, 0);
        view.findViewById(R.id.btn_delete).performClick();
        // With no names given, the grid must be empty.
        expectNames(grid);
        assertEquals("[]", serverNames("GetFavouriteFilmList", token).toString());

        // more than a page of favourites: after a delete, a pull-up brings the rest once
        publicFilmsAtLeast(token, 22);
        // Favouriting ids 1 to 22 gives more favourites than the 20-cell first page.
        for (int id = 1; id <= 22; id++) {
            api("Favourite", "token", token, "film_id", id + "", "is_favourite", "true");
        }
        // Searching and then clearing the search reloads the grid, so it picks up the favourites
        // added on the server.
        search(main, view, "garden");
        expectNames(grid, "Quiet Garden");
        search(main, view, "");
        await(() -> grid.getAdapter().getCount() == 20);
        // One ticked film is deleted, which leaves 21 favourites on the server.
        grid.performItemClick(null, 0, 0);
        view.findViewById(R.id.btn_delete).performClick();
        // the reloaded list has no tick
        await(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_film_tick).getVisibility() != View.VISIBLE);
        ((MyFavouriteFragment) main.getSupportFragmentManager().findFragmentByTag("my favorite fragment"))
                .onPullUpToRefresh((PullToRefreshBase) view.findViewById(R.id.film_two_cell_gridview));
        // The pull-up reaches 21 and no more, so each remaining favourite is shown exactly once.
        await(() -> grid.getAdapter().getCount() == 21);
    }
}
