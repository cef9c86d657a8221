package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alletec.player.utils_base.BaseFragment
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.alletec.R
import io.nn.neun.FragmentParentalCategoryBinding
import io.nn.neun.PopupListAdapter

/** Parental lock per category: content types on the left, their categories on the right. */
class ParentalControl_CategoryFragment : BaseFragment() {
    private lateinit var binding: FragmentParentalCategoryBinding
    private val types = arrayListOf(PSStreamType.LIVE, PSStreamType.VOD, PSStreamType.SERIES)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentParentalCategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.vgvCategoryType.adapter = PopupListAdapter(arrayListOf(*resources.getStringArray(R.array.parental_category_types))) { loadCategories(types[it]) }
    }

    // Lists the type's categories (row_parental_control_category) and toggles their parental lock.
    private fun loadCategories(type: PSStreamType): Unit = TODO("parental category locks: issue 10")

    fun isFocusOnCategoryList(): Boolean = binding.vgvCategoryType.hasFocus()

    fun moveFocus(right: Boolean): Boolean =
        if (right) binding.vgvCategory.requestFocus() else binding.vgvCategoryType.requestFocus()

    companion object {
        fun newInstance() = ParentalControl_CategoryFragment()
    }
}
