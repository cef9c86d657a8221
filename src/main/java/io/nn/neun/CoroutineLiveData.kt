/*
 * Builds LiveData whose values come from a suspending block run by CoroutineLiveData, and lets a
 * MediatorLiveData forward the values of another LiveData.
 */
package io.nn.neun

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default for timeoutInMs, in milliseconds, used by the first liveData builder.
 */
const val DEFAULT_TIMEOUT = 5000L

// Forwards every value of [source] into this mediator, registering it on the main thread
suspend fun <T> MediatorLiveData<T>.addDisposableSource(
    source: LiveData<T>
): EmittedSource = withContext(Dispatchers.Main.immediate) {
    // addSource must be called on the main thread, and Main.immediate runs this inline when the
    // caller is already there.
    addSource(source) { setValue(it) }

    EmittedSource(source, this@addDisposableSource)
}

fun <T> liveData(
    context: CoroutineContext = EmptyCoroutineContext,
    timeoutInMs: Long = DEFAULT_TIMEOUT,
    block: suspend LiveDataScope<T>.() -> Unit
): LiveData<T> = CoroutineLiveData(context, timeoutInMs, block)

/**
 * java.time.Duration needs API 26, so this overload converts the timeout to milliseconds and
 * builds the same CoroutineLiveData.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun <T> liveData(
    context: CoroutineContext = EmptyCoroutineContext,
    timeout: Duration,
    block: suspend LiveDataScope<T>.() -> Unit
): LiveData<T> = CoroutineLiveData(context, DurationCompat.toMillis(timeout), block)
