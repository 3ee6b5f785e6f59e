/*
 * Holds one JUnit test whose assertion on the constant true always passes.
 */
package com.belbetix;

import org.junit.Assert;
import org.junit.Test;

public class SimpleUnitTest {

    @Test
    public void someTest() {
        Assert.assertTrue(true);
    }
}
