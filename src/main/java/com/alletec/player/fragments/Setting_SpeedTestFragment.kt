package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.FragmentSpeedTestBinding

/** Network speed test page of the settings screen. */
class Setting_SpeedTestFragment : BaseFragment() {
    private lateinit var binding: FragmentSpeedTestBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSpeedTestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnStartTest.setOnClickListener { startTest() }
    }

    // Measures the download speed and shows it in txtSpeed.
    private fun startTest(): Unit = TODO("speed test: issue 10")

    companion object {
        fun newInstance(): Fragment = Setting_SpeedTestFragment()
    }
}
