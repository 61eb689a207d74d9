/*
 * Base for the app's screens: onCreate lays out the subclass's layout first, then installs its
 * Toolbar as the action bar and turns on Up when isParentReachable() allows it. Up then acts as
 * Back through onOptionsItemSelected. NavigationHelper gives subclasses one shared rule for
 * isParentReachable(): it compares the screen's class name with getParentClassNamesArray().
 */
package com.torradex.co;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * The app's base screen: lays out the screen through setContentView(), sets the layout's Toolbar
 * as the action bar and shows Up on screens that have a parent to go up to.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Class names of the app's top-level screens. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    /**
     * Must inflate a layout that holds R.id.toolbar whenever isToolbarEnabled() is true, because
     * onCreate looks the Toolbar up right after this call.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The action bar read here is the Toolbar installed on the line before, so these two
            // calls must stay in this order.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Relies on the Toolbar that onCreate installs; with isToolbarEnabled() false there is no
     * action bar to title.
     */
    protected void setToolbarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to the screen this one was started from.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the tap, so the framework does not handle Up a second time.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class NavigationHelper {

        /**
         * A screen has a parent to go up to unless it is one of the top-level screens that
         * getParentClassNamesArray() lists.
         */
        public boolean isParentReachable(Activity activity, String style) {
            // The cast means activity must be an AndromoActivity. The check compares full class
            // names, e.g. com.torradex.co.Gallery144795_Content.
            String[] topLevelClassNames = ((AndromoActivity) activity).getParentClassNamesArray();
            return !Arrays.asList(topLevelClassNames).contains(activity.getClass().getName());
        }
    }
}
