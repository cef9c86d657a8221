/*
 * Lists VPN servers in the shared popup row layout and passes the tapped VPN model to the onClick
 * callback; the adapter keeps no selection.
 */
package io.nn.neun

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.VPN

class VpnListAdapter(
    private val items: ArrayList<VPN>,
    private val onClick: (VPN) -> Unit,
) : RecyclerView.Adapter<PopupHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PopupHolder.create(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: PopupHolder, position: Int) {
        val vpn = items[position]
        // Shown as country followed by city in parentheses, e.g. "France" and "Paris" give "France
        // (Paris)".
        holder.binding.txtPopupItem.text = vpn.country + " (" + vpn.city + ")"
        holder.binding.root.setOnClickListener { onClick(vpn) }
    }
}
