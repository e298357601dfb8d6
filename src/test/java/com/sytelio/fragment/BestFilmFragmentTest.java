package com.sytelio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.activity.MainActivity;
import com.sytelio.activity.PreviewBestFilmActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Best films; its static helpers serve the other film tests too. */
@RunWith(RobolectricTestRunner.class)
public class BestFilmFragmentTest extends ServerTest {

    /** Opens the left menu from the header and taps the row at the list position. */
    public static void menu(MainActivity main, int position) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
        ListView list = (ListView) main.findViewById(R.id.list);
        list.performItemClick(null, position, 0);
    }

    /** Shows the search bar from the header, types the text and presses Enter. */
    public static void search(MainActivity main, View fragment, String text) {
        if (fragment.findViewById(R.id.searchView).getVisibility() != View.VISIBLE) {
            main.getSupportActionBar().getCustomView().findViewById(R.id.btnSearch).performClick();
        }
        TextView field = (TextView) fragment.findViewById(R.id.et_search);
        field.setText(text);
        field.requestFocus();
        // lays the bar out, so the key reaches it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    public static GridView grid(View fragment) {
        return ((PullToRefreshGridView) fragment.findViewById(R.id.film_two_cell_gridview)).getRefreshableView();
    }

    /** The names the grid's cells show. */
    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_film_name)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper until the check holds (the server's answers arrive there), and asserts it. */
    public static void await(final Condition check) throws Exception {
        Condition condition = () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                return false;
            }
        };
        assertTrue(idleUntil(condition, 8000));
    }

    /** Waits until the grid shows exactly these names. */
    public static void expectNames(GridView grid, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        idleUntil(() -> names(grid).equals(want), 5000);
        assertEquals(want, names(grid));
    }

    /** The names of a film list the server gives this token now. */
    public static List<String> serverNames(String list, String token) throws Exception {
        JSONArray films = api(list, "token", token, "page", "1", "keyword", "").getJSONArray("films");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < films.length(); i++) {
            names.add(films.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    public void bestFilmsLoadSearchPageAndOpen() throws Exception {
        // more public films than a page
        String token = login();
        publicFilmsAtLeast(token, 21);
        int total = api("GetBestFilmList", "keyword", "").getInt("total_film_count");
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        View view = main.getSupportFragmentManager().findFragmentByTag("best film fragment").getView();
        GridView grid = grid(view);
        await(() -> grid.getAdapter().getCount() == 20);
        List<String> names = names(grid);
        assertEquals(Arrays.asList("Harbour Lights", "Mountain Morning", "City Rush", "Quiet Garden"), names.subList(0, 4));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("12", ((TextView) cell.findViewById(R.id.tv_likeCount)).getText().toString());
        assertEquals("1", ((TextView) cell.findViewById(R.id.tv_dislikeCount)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) cell.findViewById(R.id.tv_viewCount)).getText().toString()) >= 140);
        ImageView thumbnail = (ImageView) grid.getChildAt(0).findViewById(R.id.img_film_thumbnail);
        await(() -> thumbnail.getDrawable() != null);

        grid.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewBestFilmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("filmId", 0));
        // back from the film page, the list stays and a pull-up brings the next page
        controller.pause().stop().restart().start().resume();
        assertEquals(20, grid.getAdapter().getCount());
        BestFilmFragment fragment = (BestFilmFragment) main.getSupportFragmentManager().findFragmentByTag("best film fragment");
        PullToRefreshGridView pull = (PullToRefreshGridView) view.findViewById(R.id.film_two_cell_gridview);
        fragment.onPullUpToRefresh(pull);
        await(() -> grid.getAdapter().getCount() == Math.min(40, total));

        search(main, view, "garden");
        expectNames(grid, "Quiet Garden");

        // one match, all shown: pulling up asks for no more and says so
        fragment.onPullUpToRefresh(pull);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof LoadingLayout) {
                ((LoadingLayout) pull.getChildAt(i)).releaseToRefresh();
                labels.add(((TextView) pull.getChildAt(i).findViewById(R.id.pull_to_refresh_text)).getText().toString());
            }
        }
        assertTrue(labels.toString(), labels.contains(main.getString(R.string.no_more_data)));
    }
}
