/*
 * Opens PreviewBestFilmActivity the way a user does, from the best-film grid on MainActivity, and
 * checks its counts, votes, favourites, downloads and make-film path against the server's own
 * GetFilm and list answers. The grid, names, serverNames and await helpers come from
 * BestFilmFragmentTest, and await is used wherever a network reply changes the screen later. A
 * member, a member whose token was logged out, and a visitor each get their own test.
 */
package com.sytelio.activity;

import static com.sytelio.fragment.BestFilmFragmentTest.await;
import static com.sytelio.fragment.BestFilmFragmentTest.grid;
import static com.sytelio.fragment.BestFilmFragmentTest.names;
import static com.sytelio.fragment.BestFilmFragmentTest.serverNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.dialog.ShareDialog;
import com.sytelio.network.NetworkSetting;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A film: opened from the best films of the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PreviewBestFilmActivityTest extends ServerTest {

    /** Starts the app, taps the named film in the best films and opens what the tap starts. */
    private PreviewBestFilmActivity open(String name) throws Exception {
        MainActivity main = startMain().get();
        GridView grid = grid(main.getSupportFragmentManager().findFragmentByTag("best film fragment").getView());
        // The grid fills asynchronously; once at least four films are listed the named one is
        // present.
        await(() -> grid.getAdapter().getCount() >= 4);
        // The position is the name's index in the grid; no row view is needed for the click.
        grid.performItemClick(null, names(grid).indexOf(name), 0);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        PreviewBestFilmActivity film = Robolectric.buildActivity(PreviewBestFilmActivity.class, intent).setup().get();
        // The like count is filled only once the film's details have arrived, so an empty count
        // means the page is still loading.
        await(() -> text(film, R.id.tv_likeCount).length() > 0);
        return film;
    }

    /**
     * Orange text marks the user's current choice, such as a like, a dislike or a favourite.
     */
    private static boolean orange(PreviewBestFilmActivity film, int id) {
        return ((TextView) film.findViewById(id)).getCurrentTextColor() == film.getResources().getColor(R.color.orange);
    }

    private static int views(int filmId) throws Exception {
        // The film's view count as GetFilm reports it, read directly from the server.
        return api("GetFilm", "film_id", filmId + "").getJSONObject("film").getInt("view_count");
    }

    @Test
    public void filmShowsVotesFavouritesSharesAndMakesFilms() throws Exception {
        String token = login();
        // Taken before the page opens, since opening counts a view; hence the view count is
        // checked with at least rather than equals.
        JSONObject before = api("GetFilm", "film_id", "4").getJSONObject("film");
        PreviewBestFilmActivity film = open("Quiet Garden");
        assertEquals("Quiet Garden", text(film, R.id.tv_filmName));
        assertHeaderClear(film);
        assertEquals("Flowers after rain.", text(film, R.id.tv_film_description));
        assertEquals(before.getInt("like_count") + "", text(film, R.id.tv_likeCount));
        assertEquals(before.getInt("unlike_count") + "", text(film, R.id.tv_dislikeCount));
        assertTrue(Integer.parseInt(text(film, R.id.tv_viewCount)) >= before.getInt("view_count"));
        String video = NetworkSetting.PATH_DOMAIN + "upload/film/video/4.mp4";
        assertEquals(video, Shadows.shadowOf((VideoView) film.findViewById(R.id.videoView)).getVideoURIString());
        // the view was counted for this user
        await(() -> serverNames("GetRecentViewFilmList", token).contains("Quiet Garden"));

        int likes = before.getInt("like_count");
        film.findViewById(R.id.linear_like).performClick();
        // A like raises the count by one and turns it orange.
        await(() -> text(film, R.id.tv_likeCount).equals(likes + 1 + "") && orange(film, R.id.tv_likeCount));
        film.findViewById(R.id.linear_dislike).performClick();
        await(() -> text(film, R.id.tv_dislikeCount).equals(before.getInt("unlike_count") + 1 + ""));
        // Disliking after a like takes the like back, so the like count returns to its old value
        // and only the dislike stays orange.
        assertEquals(likes + "", text(film, R.id.tv_likeCount));
        assertTrue(orange(film, R.id.tv_dislikeCount) && !orange(film, R.id.tv_likeCount));

        film.findViewById(R.id.linear_favorite).performClick();
        // Favouring adds the film to the server's favourite list and a second click removes it, so
        // the list ends empty.
        await(() -> orange(film, R.id.txt_favourite));
        assertEquals("[Quiet Garden]", serverNames("GetFavouriteFilmList", token).toString());
        film.findViewById(R.id.linear_favorite).performClick();
        await(() -> !orange(film, R.id.txt_favourite));
        assertEquals("[]", serverNames("GetFavouriteFilmList", token).toString());

        // nothing on the screen calls it: the share of the film's own video
        film.downloadVideo(video, "share");
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The shared video is saved under SyteLio/4.mp4, and more than 1000 bytes shows real
        // content was written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SyteLio/4.mp4").length() > 1000);
        // a video the server has not (404): the download fails and nothing is saved
        film.downloadVideo(NetworkSetting.PATH_DOMAIN + "upload/film/video/999.mp4", "save");
        await(() -> film.getString(R.string.error_network_title).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SyteLio/999.mp4").exists());

        film.findViewById(R.id.img_make_film).performClick();
        // Make film first asks for the material source; recording a new video goes back to
        // MainActivity with the recommend page requested.
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick instanceof PickMaterialDialog);
        pick.findViewById(R.id.btn_record_new_video).performClick();
        Intent next = Shadows.shadowOf(film).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RecommendMaterialFragment", next.getStringExtra("showRecommend"));
    }

    @Test
    public void expiredTokenIsToldAndTheFilmPageIsNotLeftLoading() throws Exception {
        // Logging the token out leaves the app holding one the server no longer accepts.
        api("logout", "token", login()); // the account was logged out elsewhere
        // Built straight from a filmId extra rather than through the grid.
        PreviewBestFilmActivity film = Robolectric.buildActivity(PreviewBestFilmActivity.class,
                new Intent().putExtra("filmId", 4)).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog);
        // The static loading dialog must be cleared, so the page is not left behind a spinner
        // after the warning.
        await(() -> LoadingView.progDailog == null);
        assertEquals(film.getString(R.string.warning_account_problem), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void visitorIsCountedAndAskedToLogIn() throws Exception {
        // Film 2's view count before a visitor opens it; the visit must raise it by exactly one.
        int views = views(2);
        PreviewBestFilmActivity film = open("Mountain Morning");
        // a film without description shows none
        assertEquals("", text(film, R.id.tv_film_description));
        await(() -> views(2) == views + 1);

        // A visitor's like does not vote; it shows a login warning whose button starts
        // LoginActivity.
        film.findViewById(R.id.linear_like).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof OneButtonDialog);
        assertEquals(film.getString(R.string.warning_login), ((TextView) warning.findViewById(R.id.tv_dialog_content)).getText().toString());
        warning.findViewById(R.id.tv_dialog_btn).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(film).getNextStartedActivity().getComponent().getClassName());

        // For a visitor, make film goes straight to login without the material dialog.
        film.findViewById(R.id.img_make_film).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(film).getNextStartedActivity().getComponent().getClassName());
    }
}
