/*
 * Launches the app through Host as the launcher would, and checks that the first activity is
 * SplashScreen with the error view from its layout.
 */
package com.priletra.android.generic.tv.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherStartsSplashScreenWithItsLayout() {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashScreen);
        assertNotNull(splash.findViewById(com.priletra.android.silk.tv.go.R.id.error));
    }
}
