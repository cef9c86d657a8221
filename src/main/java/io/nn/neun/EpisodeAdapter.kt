/*
 * Shows episode titles in a list; submitList replaces the whole list and redraws every row. A
 * click reads the holder's current position, so a reused row reports the episode it shows now.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.Episodes

/** Episode row list; a click reports the episode. */
class EpisodeAdapter(
    private val isMobileLayout: Boolean,
    private val onClick: (Episodes) -> Unit,
) : RecyclerView.Adapter<EpisodeAdapter.Holder>() {
    private var items: List<Episodes> = emptyList()

    fun submitList(list: List<Episodes>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.txtEpisodeTitle.text = StringSanitizer.sanitize(items[position].title)
        // 12 on the mobile layout; otherwise the row layout's own size.
        if (isMobileLayout) holder.binding.txtEpisodeTitle.applyTextSize(12)
        holder.binding.root.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            // NO_POSITION while the row is being removed or the list is being redrawn; that click
            // is dropped.
            if (pos != RecyclerView.NO_POSITION) onClick(items[pos])
        }
    }

    class Holder(val binding: RowEpisodeBinding) : RecyclerView.ViewHolder(binding.root)
}
