/*
 * Checks that DatabaseException keeps its message and cause normally. Once the system property
 * safedk.off names the database SDK's package, both constructors carry a fixed placeholder message
 * and drop the cause.
 */
package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseExceptionTest {
    @After
    public void tearDown() {
        // System properties outlive a test, so clearing this keeps the disabled SDK from affecting
        // later tests in the same JVM.
        System.clearProperty("safedk.off");
    }

    @Test
    public void keepsMessageAndCauseWhileTheDatabaseSdkIsOnElseCarriesThePlaceholder() {
        Throwable cause = new IllegalStateException();
        assertEquals("path", new DatabaseException("path").getMessage());
        DatabaseException withCause = new DatabaseException("path", cause);
        assertEquals("path", withCause.getMessage());
        assertSame(cause, withCause.getCause());

        System.setProperty("safedk.off", "com.google.firebase.database");
        String placeholder = "SafeDK: SDK com.google.firebase.database has been disabled";
        assertEquals(placeholder, new DatabaseException("path").getMessage());
        withCause = new DatabaseException("path", new IllegalStateException());
        assertEquals(placeholder, withCause.getMessage());
        // With the SDK off, the cause passed in is not kept at all.
        assertNull(withCause.getCause());
    }
}
