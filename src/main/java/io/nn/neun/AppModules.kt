/*
 * Registers every screen ViewModel with Koin through a no-argument constructor, so a screen gets
 * its ViewModel by type, scoped to its owner. A ViewModel missing from this module cannot be
 * resolved, and Koin throws when it is requested.
 */
package io.nn.neun

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

// The app's Koin module: every screen's ViewModel.
object AppModules {
    fun appModule(): Module = module {
        viewModel { SplashViewModel() }
        viewModel { LoginViewModel() }
        viewModel { MacKeyLoginViewModel() }
        viewModel { DnsCodeViewModel() }
        viewModel { PlaylistViewModel() }
        viewModel { ShowDetailViewModel() }
        viewModel { SeriesDetailViewModel() }
        viewModel { SettingViewModel() }
        viewModel { PurchaseViewModel() }
        viewModel { ShowChannelDetailViewModel() }
        viewModel { DashboardViewModel() }
    }
}
