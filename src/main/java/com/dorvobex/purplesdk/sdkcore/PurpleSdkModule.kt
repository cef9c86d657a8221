/*
 * Provides the SDK's shared coroutine plumbing and its Koin wiring. sdkScope runs background work
 * on IO, with SupervisorJob keeping one failed job from cancelling the rest. launchOnMain reuses
 * that scope to switch to the main thread, and dbDispatcher runs database work one task at a time.
 */
package com.dorvobex.purplesdk.sdkcore

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.module.Module
import org.koin.dsl.module

// Scope of the SDK's background work (database and network calls).
// A failure there is logged, not thrown at the app.
internal val sdkScope = CoroutineScope(
    SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e -> Log.e("PurpleSDK", "background work failed", e) }
)

// Database requests run one at a time, in the order they were made.
@OptIn(ExperimentalCoroutinesApi::class)
internal val dbDispatcher = Dispatchers.IO.limitedParallelism(1)

// Runs block on the main thread (SDK callbacks touch views).
fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job =
    sdkScope.launch(Dispatchers.Main, block = block)

// SDK singletons for the app's Koin graph; resolved lazily, after PurpleSDK.initialize.
fun getPurpleSdkKoinModule(): Module = module {
    // These lambdas run on first resolve, and requireDatabase throws if initialize has not run by
    // then.
    single { PurpleSDK.psData }
    single { PurpleSDK.requireDatabase() }
    single { PurpleSDK.dbRequest }
    // getDb caches its result, so this single and direct callers share one PSDbAccess.
    single { PurpleSDK.getDb() }
    single { PurpleSDK.getCountly() }
    single { PurpleSDK.userAgentProvider }
}
