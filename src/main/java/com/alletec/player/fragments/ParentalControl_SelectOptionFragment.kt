/*
 * Screen with two buttons; each one closes this fragment and asks the activity-scoped
 * SettingViewModel to show the chosen parental screen.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.FragmentParentalOptionBinding
import io.nn.neun.SettingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/** Parental options: change the PIN (screen 2) or lock categories (screen 3). */
class ParentalControl_SelectOptionFragment : BaseFragment() {
    private lateinit var binding: FragmentParentalOptionBinding
    private val viewModel: SettingViewModel by activityViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentParentalOptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnChangePin.setOnClickListener { open(2) }
        binding.btnLockCategories.setOnClickListener { open(3) }
    }

    private fun open(screen: Int) {
        // The removal is committed first but runs asynchronously, after this method returns, and
        // no back-stack entry is recorded for it.
        parentFragmentManager.beginTransaction().remove(this).commit()
        viewModel.openParentalScreen(screen)
    }

    companion object {
        fun newInstance() = ParentalControl_SelectOptionFragment()
    }
}
