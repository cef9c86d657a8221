/*
 * A callback that first stores the captured model, which may be null, as the activity's selection,
 * then shows the selection at the captured index.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel

class ItemSelectAction(
    private val activity: ShowDetailActivity,
    private val baseModel: BaseModel?,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        activity.setSelectedModel(baseModel)
        activity.showSelectedModel(index)
    }
}
