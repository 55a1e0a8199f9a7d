package com.drabedex.babypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the splash, then the home page for a saved token, else the login chooser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = Phone.boot();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void savedTokenOpensHomePage() throws Exception {
        String token = phone.newUser("13800000001", "secret1").getString("token");
        phone.startLoggedIn(token);
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void withoutTokenTheLoginChooserShows() throws Exception {
        phone.start(WelcomeActivity.class, null);
        assertTrue(phone.shows("login_wel"));
        phone.advance(3000);
        assertEquals(WelcomeActivity.class, phone.stack.get(0).get().getClass());
    }
}
