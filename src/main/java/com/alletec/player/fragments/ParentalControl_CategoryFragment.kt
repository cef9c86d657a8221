/*
 * Parental lock screen for categories. Picking a content type in the left list asks the SDK
 * database for that type's categories. Each result becomes a Row shown by CategoryAdapter. A click
 * on a row sends the opposite lock state to the SDK, and the row flips only when the SDK's
 * callback runs. Results that arrive after the fragment is detached are dropped, and every
 * confirmed toggle is reported through the activity-scoped SettingViewModel.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.utils_base.BaseFragment
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.alletec.R
import io.nn.neun.FragmentParentalCategoryBinding
import io.nn.neun.PopupListAdapter
import io.nn.neun.RowParentalControlCategoryBinding
import io.nn.neun.SettingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/** Parental lock per category: content types on the left, their categories on the right. */
class ParentalControl_CategoryFragment : BaseFragment() {
    private lateinit var binding: FragmentParentalCategoryBinding
    private val viewModel: SettingViewModel by activityViewModel()
    /**
     * Indexed by the position clicked in the type list, so its order must match
     * parental_category_types.
     */
    private val types = arrayListOf(PSStreamType.LIVE, PSStreamType.VOD, PSStreamType.SERIES)

    /**
     * locked is mutable so a row can follow a confirmed toggle without reloading the list.
     */
    private class Row(val id: String, val name: String, var locked: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentParentalCategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.vgvCategoryType.adapter = PopupListAdapter(arrayListOf(*resources.getStringArray(R.array.parental_category_types))) { loadCategories(types[it]) }
    }

    /**
     * Any type other than LIVE or VOD is served by the series store.
     */
    private fun request(type: PSStreamType) = PurpleSDK.getDb().let {
        when (type) {
            PSStreamType.LIVE -> it.liveTv()
            PSStreamType.VOD -> it.vod()
            else -> it.series()
        }
    }

    // Lists the type's categories (row_parental_control_category); a click toggles and stores the lock.
    private fun loadCategories(type: PSStreamType) = request(type).getCategories { list ->
        if (isAdded) binding.vgvCategory.adapter = CategoryAdapter(type, list.mapNotNull(::toRow))
    }

    /**
     * Missing ids or names become empty strings; models of any other class return null and are
     * dropped by mapNotNull.
     */
    private fun toRow(m: BaseModel): Row? = when (m) {
        is LiveChannelModel -> Row(m.category_id ?: "", m.category_name ?: "", m.parental_control)
        is VodModel -> Row(m.category_id ?: "", m.category_name ?: "", m.parental_control)
        is SeriesModel -> Row(m.category_id ?: "", m.category_name ?: "", m.parental_control)
        else -> null
    }

    private inner class CategoryAdapter(private val type: PSStreamType, private val rows: List<Row>) :
        RecyclerView.Adapter<CategoryAdapter.Holder>() {
        inner class Holder(val b: RowParentalControlCategoryBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(RowParentalControlCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            holder.b.txtCategoryName.text = row.name
            // The row's selected state stands for the lock.
            holder.b.root.isSelected = row.locked
            holder.b.root.setOnClickListener {
                // The request carries the opposite of the current state; until the callback runs,
                // the row keeps its old state.
                request(type).setCategoryLock(row.id, !row.locked) {
                    row.locked = !row.locked
                    // bindingAdapterPosition is read when the callback runs, since the holder may
                    // have been rebound meanwhile.
                    notifyItemChanged(holder.bindingAdapterPosition)
                    viewModel.settingsChanged()
                }
            }
        }
    }

    /**
     * True while focus is inside the type list.
     */
    fun isFocusOnCategoryList(): Boolean = binding.vgvCategoryType.hasFocus()

    /**
     * Returns whether the target list took focus: right goes to the categories, left to the types.
     */
    fun moveFocus(right: Boolean): Boolean =
        if (right) binding.vgvCategory.requestFocus() else binding.vgvCategoryType.requestFocus()

    companion object {
        fun newInstance() = ParentalControl_CategoryFragment()
    }
}
