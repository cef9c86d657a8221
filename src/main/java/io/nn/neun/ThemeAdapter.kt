/*
 * Fills a RecyclerView with one theme preview per asset file name: a label, an image decoded from
 * the themes asset folder, and a selected state. The selection is a single index held in the
 * adapter. selectPosition only changes that index, and onBindViewHolder reads it, so the highlight
 * moves on rows as they are next bound.
 */
package io.nn.neun

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One preview per file in assets/themes (e.g. "L2.png" for layout L2); highlights the selected one. */
class ThemeAdapter(private val context: Context, val themes: Array<String>?) :
    RecyclerView.Adapter<ThemeAdapter.Holder>() {

    class Holder(val binding: RowThemeBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Index of the highlighted row, starting at the first one. It is never checked against the
     * list size, so an index past the end highlights nothing.
     */
    private var selected = 0

    fun selectPosition(position: Int) {
        selected = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RowThemeBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null list reports zero items, so this guard is only reached defensively.
        val name = themes?.get(position) ?: return
        // A name without a dot is shown whole, and "dark.v2.png" shows as "dark.v2".
        holder.binding.txtThemeName.text = name.substringBeforeLast('.')
        // runCatching turns any failure while opening or decoding the asset into a null bitmap,
        // which leaves the preview empty instead of failing the bind.
        holder.binding.imgTheme.setImageBitmap(
            runCatching { context.assets.open("themes/$name").use { BitmapFactory.decodeStream(it) } }.getOrNull()
        )
        holder.binding.root.isSelected = position == selected
    }

    override fun getItemCount() = themes?.size ?: 0
}
