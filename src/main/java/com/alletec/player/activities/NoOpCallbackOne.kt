/*
 * Does nothing when invoked, for callers that must pass a callback but need no action.
 */
package com.alletec.player.activities

object NoOpCallbackOne : () -> Unit {
    override fun invoke() {}
}
