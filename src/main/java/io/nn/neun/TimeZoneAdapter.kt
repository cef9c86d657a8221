/*
 * Lists time-zone choices in the shared popup row layout and hands the tapped model to the onClick
 * callback; the adapter keeps no selection state of its own.
 */
package io.nn.neun

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.SpinnerModel

class TimeZoneAdapter(
    private val items: ArrayList<SpinnerModel>,
    private val onClick: (SpinnerModel) -> Unit,
) : RecyclerView.Adapter<PopupHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PopupHolder.create(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: PopupHolder, position: Int) {
        val item = items[position]
        // The label joins the name and the time text with a hyphen, e.g. name "Paris" and time
        // "GMT+1" show as "Paris-GMT+1".
        holder.binding.txtPopupItem.text = item.gmtName + "-" + item.gmttime
        holder.binding.root.setOnClickListener { onClick(item) }
    }
}
