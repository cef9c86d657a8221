/*
 * A callback that does nothing; INSTANCE lets callers share one object.
 */
package com.alletec.player.activities

class ShowChannelDetailActivity_EmptyAction : Function0<Unit> {
    companion object {
        val INSTANCE = ShowChannelDetailActivity_EmptyAction()
    }

    override fun invoke() {
        // no-op
    }
}
