/*
 * Checks that the application Robolectric creates has run its setup: it is the registered
 * singleton instance, and its message pump exists and reports itself alive.
 */
package com.kk.bridetra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KanWanApplicationTest {

    @Test
    public void onCreateSetsUpTheApplication() {
        KanWanApplication app = (KanWanApplication) RuntimeEnvironment.getApplication();
        assertSame(app, KanWanApplication.getInstance());
        assertNotNull(app.getMessagePump());
        assertTrue(app.getMessagePump().isAlive());
    }
}
