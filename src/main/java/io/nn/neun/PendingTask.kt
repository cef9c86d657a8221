package io.nn.neun

/** A deferred splash step. */
typealias PendingTask = () -> Unit
