package com.velvovik.sdk.base

/**
 * A job that is posted again with the same delay after each run while it stays active.
 */
interface CASRepetitiveJob : CASJob
