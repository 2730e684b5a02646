package com.priletra.android.generic.tv.app;

import com.priletra.android.generic.tv.app.home.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SignInTest extends AppTest {
    @Test
    public void passwordLoginOpensMainScreen() {
        assertNotNull(login("test", "test123"));
    }
}
