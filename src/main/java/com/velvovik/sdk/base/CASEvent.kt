package com.velvovik.sdk.base

/**
 * A list of listeners. Adding and removing may happen on any thread; forEach walks the listeners
 * present when it starts.
 */
class CASEvent<T> {

    class Node<T>(@JvmField val value: T, @JvmField val next: Node<T>?)

    /**
     * First listener, or null when there are none. Nodes are never changed, so a walk from the root
     * is not affected by later changes.
     */
    @Volatile
    var root: Node<T>? = null
        internal set

    fun add(listener: T) {
        synchronized(this) {
            // Copies the nodes up to the end, so a running forEach keeps walking its old list.
            root = append(root, listener)
        }
    }

    fun remove(listener: T) {
        synchronized(this) {
            root = without(root, listener)
        }
    }

    fun forEach(action: (T) -> Unit) {
        // Read once: the walk uses this snapshot even if add or remove runs meanwhile.
        var node = root
        while (node != null) {
            action(node.value)
            node = node.next
        }
    }

    private fun append(node: Node<T>?, listener: T): Node<T> =
        if (node == null) Node(listener, null) else Node(node.value, append(node.next, listener))

    private fun without(node: Node<T>?, listener: T): Node<T>? = when {
        node == null -> null
        // Removes only the first equal listener, so a listener added twice is still present once.
        node.value == listener -> node.next
        else -> Node(node.value, without(node.next, listener))
    }
}
