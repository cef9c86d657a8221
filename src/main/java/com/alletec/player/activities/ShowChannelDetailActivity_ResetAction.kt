/*
 * An action that clears the activity's selection by calling resetSelection with null.
 */
package com.alletec.player.activities

class ShowChannelDetailActivity_ResetAction(private val activity: ShowChannelDetailActivity) :
    Function0<Unit> {
    override fun invoke() {
        activity.resetSelection(null)
    }
}
