/*
 * Each list item maps through typeOf to a setting type. That type indexes the title table and is
 * also what the click callback receives. One selected row is tracked by position, with -1 for
 * none.
 */
package io.nn.neun

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.utils.AppConstants as Constants

/** Left settings menu; items are setting types, titled from Constants.SETTING_NAME. */
class SettingMenuAdapter(
    private val context: Context,
    private val isMobile: Boolean,
    private val items: ArrayList<Int>,
    private val typeOf: (Int) -> Int,
    private val onClick: (settingType: Int) -> Unit,
) : RecyclerView.Adapter<SettingMenuAdapter.Holder>() {
    private var selected = -1

    class Holder(val binding: RowSettingBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowSettingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // typeOf gives the index into Constants.SETTING_NAME, and that entry is passed to
        // getString as a string resource id.
        holder.binding.txtSettingName.text = context.getString(Constants.SETTING_NAME[typeOf(items[position])])
        if (isMobile) holder.binding.txtSettingName.setScaledTextSize(13)
        holder.binding.root.isSelected = position == selected
        holder.binding.root.setOnClickListener { setSelectedPosition(holder.bindingAdapterPosition) }
    }

    /** Marks the row and opens its setting. */
    fun setSelectedPosition(position: Int) {
        // This also rejects NO_POSITION, which a click on a row that is being removed reports.
        if (position !in items.indices) return
        val old = selected
        selected = position
        // Example: moving from row 0 to row 3 redraws rows 0 and 3, and onClick gets
        // typeOf(items[3]). Clicking the selected row again redraws it and calls back again.
        if (old != -1) notifyItemChanged(old)
        notifyItemChanged(position)
        onClick(typeOf(items[position]))
    }
}
