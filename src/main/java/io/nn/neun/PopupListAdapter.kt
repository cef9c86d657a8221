/*
 * Shows a list of strings as popup rows. The holder's create inflates each row with the parent's
 * context, and a click reports the row's current position.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PopupHolder(val binding: RowPopupBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup) = PopupHolder(RowPopupBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}

/** Rows of a settings popup; the click reports the row position. */
class PopupListAdapter(
    private val items: ArrayList<String>,
    private val onClick: (position: Int) -> Unit,
) : RecyclerView.Adapter<PopupHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PopupHolder.create(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: PopupHolder, position: Int) {
        holder.binding.txtPopupItem.text = items[position]
        // Read at click time so that moved rows report their new position; a row already removed
        // reports RecyclerView.NO_POSITION, which is passed on as is.
        holder.binding.root.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}
