/*
 * A shared callback that does nothing, for callers that need a dashboard action.
 */
package com.alletec.player.activities

object EmptyDashboardAction : () -> Unit {
    override fun invoke() {}
}
