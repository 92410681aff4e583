/*
 * Starts the app the way the launcher does and checks the drawing screen's first state. The test
 * takes the package's launch intent from the package manager and builds MainActivity with it.
 * After idling the main looper, it checks which toolbar menu items are visible and that the facets
 * spinner and the shared ItemConfig both hold the preselected facet count. The activity is always
 * torn down in the finally block.
 */
package com.aw.mandalaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the manifest's launcher intent opens the drawing screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherShowsMenuAndPreselectedFacets() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the merged manifest, so a null here means no launcher
        // activity is declared.
        Intent launcher = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Idling lets work posted during setup, such as menu preparation, finish before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        try {
            Menu menu = activity.toolbar.getMenu();
            // Each of these items must be visible at start; findItem would return null for an id
            // missing from the menu.
            for (int id : new int[]{R.id.action_save, R.id.action_axes, R.id.action_share,
                    R.id.action_scratch, R.id.action_origin, R.id.action_multi_origin,
                    R.id.action_save_pdf, R.id.action_share_pdf, R.id.action_about}) {
                assertTrue(menu.findItem(id).isVisible());
            }
            // Nothing to undo yet; the reset items show only once an origin is set.
            assertFalse(menu.findItem(R.id.action_undo).isVisible());
            assertFalse(menu.findItem(R.id.action_origin_reset).isVisible());
            assertFalse(menu.findItem(R.id.action_multi_origin_reset).isVisible());

            String preselection = activity.getString(R.string.lblFacetsPreselection);
            assertEquals(preselection, activity.facetsSpinner.getSelectedItem());
            // The spinner shows the preselection string, and the static config holds the same
            // value parsed as the segment count.
            assertEquals(Integer.parseInt(preselection), MainActivity.itemConfig.segments);
        } finally {
            // Runs even when an assertion fails, so the activity's lifecycle is always closed.
            controller.pause().stop().destroy();
        }
    }
}
