package com.alletec.player.activities

// No-op action for the exit dialog's negative button
object DismissAction : Function0<Unit> {
    /**
     * Matches a () -> Unit handler, so one shared instance serves any negative button.
     */
    override operator fun invoke() {
        // Do nothing
    }
}
