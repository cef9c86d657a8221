/*
 * A callback that does nothing when invoked and returns Unit.
 */
package com.alletec.player.activities

object EmptyActionTwo : Function0<Unit> {
    override fun invoke() {
    }
}
