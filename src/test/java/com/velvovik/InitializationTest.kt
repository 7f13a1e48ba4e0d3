/*
 * Builds a manager for a CAS id with the given test ad mode and returns the configuration that its
 * completion listener receives, or null if none arrives before waitFor gives up.
 */
package com.velvovik

import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    private fun init(casId: String, testMode: Boolean): InitialConfiguration? {
        var result: InitialConfiguration? = null
        CAS.buildManager().withCasId(casId).withTestAdMode(testMode)
            .withCompletionListener { result = it }
            .build(RuntimeEnvironment.getApplication())
        // The wait's result is ignored here; a missing result comes back as null, and the tests'
        // !! then fails.
        TestHost.waitFor { result != null }
        return result
    }

    @Test
    fun initializesWithTheConfigOfTheServer() {
        val config = init("demo", false)!!
        assertNull(config.error)
        assertEquals("demo", config.manager.managerID)
        assertTrue(config.manager.isDemoAdMode)
    }

    @Test
    fun unknownIdReportsNotRegistered() {
        val config = init("unknown-app", false)!!
        assertEquals("Not registered ID", config.error)
        // An unregistered id also reports consent flow status 10.
        assertEquals(10, config.consentFlowStatus)
    }
}
