/*
 * Keeps one selected index, -1 for none, and replaces the whole list at once. The selection
 * changes through clicks, setSelectedIndex, clearSelection or a bind carrying payload 100, and
 * each of these redraws only the rows it touches.
 */
package io.nn.neun

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.Seasons

/** Season row list; one row is drawn selected (payload 100 selects the row); smaller text on the mobile layout. */
class SeasonAdapter(
    private val isMobileLayout: Boolean,
    private val context: Context,
    private val onClick: (Seasons) -> Unit,
) : RecyclerView.Adapter<SeasonAdapter.Holder>() {
    private var items: List<Seasons> = emptyList()
    private var selectedIndex = -1

    /**
     * The selected index is kept, so after a shorter list it may point past the end, and then no
     * row shows as selected.
     */
    fun submitList(list: List<Seasons>) {
        items = list
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        // No redraw is requested; the change shows only when rows are next bound, for example by
        // submitList.
        selectedIndex = index
    }

    fun clearSelection() {
        val old = selectedIndex
        selectedIndex = -1
        if (old in items.indices) notifyItemChanged(old)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowSeasonBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // The previously selected row is not redrawn here, so it can stay highlighted until it is
        // rebound.
        if (payloads.contains(100)) selectedIndex = position
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val season = items[position]
        holder.binding.txtSeasonName.text = season.name
        if (isMobileLayout) holder.binding.txtSeasonName.applyTextSize(12)
        // Set both ways because recycled holders keep the previous row's state.
        holder.binding.root.isSelected = position == selectedIndex
        holder.binding.root.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selectedIndex
            selectedIndex = pos
            // Example: with row 2 selected, a click on row 5 sets the index to 5, redraws row 2 as
            // unselected and marks row 5 directly before calling back.
            if (old != pos && old in items.indices) notifyItemChanged(old)
            holder.binding.root.isSelected = true
            onClick(items[pos])
        }
    }

    class Holder(val binding: RowSeasonBinding) : RecyclerView.ViewHolder(binding.root)
}
