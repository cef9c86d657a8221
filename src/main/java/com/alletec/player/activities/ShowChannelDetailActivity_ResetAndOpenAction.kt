/*
 * An action that first clears the selection and then opens the given item at its index, in that
 * order.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel

class ShowChannelDetailActivity_ResetAndOpenAction(private val activity: ShowChannelDetailActivity, private val index: Int, private val baseModel : BaseModel) :
    Function0<Unit> {
    override fun invoke() {
        activity.resetSelection(null)
        activity.openItem(index,baseModel)

    }
}
