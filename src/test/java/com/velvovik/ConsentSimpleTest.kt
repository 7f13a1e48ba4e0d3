package com.velvovik

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentSimpleTest {

    @Test
    fun simpleGdprDialogReportsConsentObtained() {
        assertEquals(listOf(3), consentStatuses("consent-simple"))
    }
}
