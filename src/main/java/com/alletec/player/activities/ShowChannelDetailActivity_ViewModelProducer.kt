/*
 * Builds the detail screen's view model. Each call gathers the activity's view model store,
 * creation extras and Koin scope, then asks Koin for a ShowChannelDetailViewModel.
 */
package com.alletec.player.activities

import androidx.activity.ComponentActivity
import io.nn.neun.ShowChannelDetailViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the activity's view model through Koin.
class ShowChannelDetailActivity_ViewModelProducer(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?,

) : Function0<ViewModel> {
    override fun invoke(): ViewModel {
        val store = activity.viewModelStore
        // Custom extras are used when the producer exists and returns non-null; otherwise the
        // activity's default extras apply.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        // Passing null for the key argument leaves the keying of the stored instance to Koin's
        // default.
        return resolveViewModel(
            ShowChannelDetailViewModel::class,
            store,
            null,
            extras,
            qualifier,
            scope,
            parameters,
        )
    }
}
