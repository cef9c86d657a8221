/*
 * Shows a picker dialog over a list of mixed rows. Builder.show finds the row whose categoryId
 * matches the saved id, passes its index to RowAdapter for highlighting and moves the selection
 * there. Clicking a row dismisses the dialog and then calls the listener with that item. Custom
 * rows show localized labels for the ALL, FAVORITES and RECENTLY_ADDED titles and their count; VOD
 * and series rows show a cleaned category name.
 */
package io.nn.neun

import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.CustomModel
import com.dorvobex.purplesdk.sdkdatabase.StreamDao
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.example.alletec.R

/** Lists the custom rows and the categories, marks the current one and returns the picked item. */
class CategoryDialog {
    class Builder {
        private var items = ArrayList<BaseModel>()
        private var selectedCategory = ""
        private var onSelected: (BaseModel) -> Unit = {}

        fun setItems(items: ArrayList<BaseModel>) = apply { this.items = items }
        fun setSelectedCategory(categoryId: String) = apply { selectedCategory = categoryId }
        fun setOnCategorySelected(listener: (BaseModel) -> Unit) = apply { onSelected = listener }

        fun show(activity: FragmentActivity) {
            val dialog = Dialog(activity)
            val binding = DialogCategoriesBinding.inflate(activity.layoutInflater)
            dialog.setContentView(binding.root)
            // -1 when no row matches; then no row is highlighted and the selection is not moved.
            val current = items.indexOfFirst { categoryId(it) == selectedCategory }
            binding.rvCategories.adapter = RowAdapter(items, current) {
                dialog.dismiss()
                onSelected(it)
            }
            // Puts the list's selection on the current row so focus starts there.
            if (current >= 0) binding.rvCategories.selectedPosition = current
            dialog.show()
        }
    }

    /**
     * current is fixed at creation; a click closes the dialog, so the highlight never has to move.
     */
    private class RowAdapter(
        private val items: List<BaseModel>,
        private val current: Int,
        private val onClick: (BaseModel) -> Unit,
    ) : RecyclerView.Adapter<RowAdapter.Holder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(RowCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val res = holder.binding.root.resources
            // The label depends on the model type; any other model shows a blank label.
            holder.binding.txtCategoryName.text = when (item) {
                is CustomModel -> when (item.title) {
                    StreamDao.ALL -> res.getString(R.string.all)
                    StreamDao.FAVORITES -> res.getString(R.string.favorites)
                    StreamDao.RECENTLY_ADDED -> res.getString(R.string.recently_added)
                    else -> item.title
                }
                is VodModel -> StringSanitizer.cleanCategory(item.category_name)
                is SeriesModel -> StringSanitizer.cleanCategory(item.category_name)
                else -> ""
            }
            // Only custom rows carry a count; other rows show nothing.
            holder.binding.txtCategoryCount.text = (item as? CustomModel)?.count ?: ""
            // Set on every bind, so a recycled row does not keep an old highlight.
            holder.binding.root.isSelected = position == current
            holder.binding.root.setOnClickListener { onClick(item) }
        }

        class Holder(val binding: RowCategoryBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        /** The id ShowDetailActivity keeps for a row: the title for custom rows, else category_id. */
        fun categoryId(item: BaseModel): String? = when (item) {
            is CustomModel -> item.title
            is VodModel -> item.category_id
            is SeriesModel -> item.category_id
            else -> null
        }
    }
}
