/*
 * Routes options-panel callbacks first to the activity's abstract menu methods, then to each
 * fragment from getFragments that is not hidden, has a menu, is menu-visible and implements the
 * matching listener; any other panel feature returns false.
 */
package android.support.v4.app;

import android.view.View;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Stand-in for ActionBarSherlock 4.4.0's Watson (the base of SherlockFragmentActivity), written for
 * support-fragment 28: the library's own copy reads FragmentActivity.mFragments as a FragmentManagerImpl,
 * a field that support 28 no longer has, and fails when the action bar builds its menu. This one hands
 * the options-menu callbacks to the activity and then to its added fragments that show a menu.
 */
public abstract class Watson extends FragmentActivity implements OnCreatePanelMenuListener, OnPreparePanelListener, OnMenuItemSelectedListener {

    public interface OnCreateOptionsMenuListener {
        void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    }

    public interface OnPrepareOptionsMenuListener {
        void onPrepareOptionsMenu(Menu menu);
    }

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(MenuItem item);
    }

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onPrepareOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract MenuInflater getSupportMenuInflater();

    private boolean showsMenu(Fragment fragment) {
        return fragment != null && !fragment.isHidden() && fragment.mHasMenu && fragment.isMenuVisible();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean show = onCreateOptionsMenu(menu);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (showsMenu(fragment) && fragment instanceof OnCreateOptionsMenuListener) {
                show = true;
                ((OnCreateOptionsMenuListener) fragment).onCreateOptionsMenu(menu, getSupportMenuInflater());
            }
        }
        return show;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        boolean result = onPrepareOptionsMenu(menu);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (showsMenu(fragment) && fragment instanceof OnPrepareOptionsMenuListener) {
                ((OnPrepareOptionsMenuListener) fragment).onPrepareOptionsMenu(menu);
            }
        }
        return result && menu.hasVisibleItems();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId != Window.FEATURE_OPTIONS_PANEL) {
            return false;
        }
        if (onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (showsMenu(fragment) && fragment instanceof OnOptionsItemSelectedListener
                    && ((OnOptionsItemSelectedListener) fragment).onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
