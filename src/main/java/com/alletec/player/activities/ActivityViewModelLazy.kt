/*
 * Builds a function that, when invoked, resolves a ShowDetailViewModel through Koin for the given
 * activity, using the activity's view model store and Koin scope. The store and scope are read at
 * each call, so invoke it only once the activity can supply them.
 */
package com.alletec.player.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import io.nn.neun.ShowDetailViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves the activity's view model through Koin, falling back to the activity's default creation extras. */
class ActivityViewModelLazy(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?,
) : Function0<ViewModel> {
    override fun invoke(): ViewModel {
        val viewModelStore: ViewModelStore = activity.viewModelStore
        // Extras from the producer are used when the producer exists and returns non-null;
        // otherwise the activity's default extras are used.
        val extras: CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        // The resolved class is always ShowDetailViewModel; the qualifier and parameters are
        // passed through unchanged.
        return resolveViewModel(ShowDetailViewModel::class, viewModelStore, extras = extras, qualifier = qualifier, scope = activity.getKoinScope(), parameters = parameters)
    }
}
