package com.cleversolutions.ads

/**
 * Content of the last page ad; content with an empty destination URL is not applied.
 */
class LastPageAdContent(val destinationURL: String)
