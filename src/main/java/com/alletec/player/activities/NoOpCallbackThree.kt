/*
 * A shared callback that does nothing, for callers that must supply a callback.
 */
package com.alletec.player.activities

object NoOpCallbackThree : () -> Unit {
    override fun invoke() {}
}
