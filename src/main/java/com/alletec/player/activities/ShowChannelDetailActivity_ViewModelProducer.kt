package com.alletec.player.activities

import androidx.activity.ComponentActivity
import io.nn.neun.ShowChannelDetailViewModel
import io.nn.neun.n32
import io.nn.neun.pu4
import io.nn.neun.qbd
import io.nn.neun.qw9
import io.nn.neun.vl

// Resolves the activity's view model through Koin.
class ShowChannelDetailActivity_ViewModelProducer(
    private val thisViewModel: ComponentActivity,
    private val qualifier: qw9?,
    private val extrasProducer: (() -> n32?)?,
    private val parameters: (() -> Any)?,

) : Function0<qbd> {
    override fun invoke(): qbd {
        val owner = thisViewModel
        val store = owner.viewModelStore
        // Caller-supplied extras take precedence; otherwise the activity's default creation extras
        // are used.
        val extras = extrasProducer?.invoke() ?: owner.defaultViewModelCreationExtras
        val scope = vl.a(owner)
        // The activity's own ViewModelStore is passed, tying the model to this activity.
        return pu4.e(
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
