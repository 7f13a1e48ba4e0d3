package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * A mutable slot for a weak reference, so the owner can relink or clear it without keeping the
 * target alive.
 */
internal class WeakOwner<T>(@Volatile var reference: WeakReference<T>?)
