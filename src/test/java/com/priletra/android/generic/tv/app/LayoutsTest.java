/*
 * Finds every generated binding class by listing the binding package's directory on the test
 * classpath, then inflates each through its static inflate(LayoutInflater) in a themed Robolectric
 * activity. Failures are collected rather than stopping at the first. EXTRA_IDS adds, for each
 * named binding, ids that must exist in the inflated tree. Finally the test checks how many
 * bindings were found and reports all failures in one message.
 */
package com.priletra.android.generic.tv.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Inflates every layout through its committed binding class, so a missing or mistyped view fails,
 * and checks the views that code finds by id outside the bindings.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Also turned into the directory path that is scanned for the binding classes.
     */
    private static final String PACKAGE = "com.priletra.android.generic.tv.app.databinding";

    /** Layout binding, then the ids the code looks up in it without the binding. */
    private static final Object[][] EXTRA_IDS = {
            {"ChannelFavBinding", R.id.more, R.id.moreIcon},
            {"VodFavBinding", R.id.more, R.id.moreIcon},
            {"ActivityAuthorisationSilkIdBinding", R.id.error},
            {"ActivityTvKotlinBinding", R.id.pix, R.id.pixDataFragment, R.id.pixRuler, R.id.pixDate},
            {"VodPlayerKotlinBinding", R.id.pix, R.id.pixDataFragment, R.id.pixInterval},
    };

    @Test
    public void everyLayoutInflatesThroughItsBinding() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is applied before setup, so theme attributes used in the layouts resolve when
        // they inflate.
        controller.get().setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(controller.setup().get());

        // If the package is not found as a directory on the classpath, getResource returns null
        // and this line throws.
        File dir = new File(getClass().getClassLoader().getResource(PACKAGE.replace('.', '/')).toURI());
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            // Skips every other class; a nested class such as FooBinding$1.class does not end with
            // Binding.class.
            if (!file.endsWith("Binding.class")) continue;
            String name = file.substring(0, file.length() - ".class".length());
            count++;
            try {
                // Errors thrown inside inflate arrive wrapped by reflection, which is why the
                // catch below unwraps the cause.
                ViewBinding binding = (ViewBinding) Class.forName(PACKAGE + "." + name)
                        .getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                View root = binding.getRoot();
                for (Object[] extra : EXTRA_IDS) {
                    // Only the row for this binding is checked; its ids start at index 1, after
                    // the name.
                    if (!extra[0].equals(name)) continue;
                    for (int i = 1; i < extra.length; i++) {
                        if (root.findViewById((Integer) extra[i]) == null) {
                            failures.add(name + ": no view " + root.getResources().getResourceName((Integer) extra[i]));
                        }
                    }
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failures.add(name + ": " + cause);
            }
        }
        // Every binding class found is counted, failing ones included, so adding or removing a
        // layout changes the expected 49.
        assertEquals(49, count);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
