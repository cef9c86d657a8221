/*
 * Backs the liveData {} builder: a MediatorLiveData that runs a suspend block in a main-thread
 * scope while it is observed. onActive cancels any pending stop and starts the block once;
 * onInactive schedules a cancel after timeoutInMs that only takes effect if no observer came back.
 * emit and emitSource run on the main thread and first drop the source an earlier emitSource
 * added, so at most one source feeds the value. EmittedSource removes its source at most once.
 */
package io.nn.neun

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MediatorLiveData
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Support classes for the liveData {} builder in CoroutineLiveData.kt (androidx keeps its own internal).

object DurationCompat {
    @RequiresApi(Build.VERSION_CODES.O)
    fun toMillis(duration: Duration): Long = duration.toMillis()
}

// A source added by addDisposableSource; dispose removes it from the mediator on the main thread.
class EmittedSource(private val source: LiveData<*>, private val mediator: MediatorLiveData<*>) : DisposableHandle {
    /**
     * Prevents a second removeSource when both dispose and disposeNow run.
     */
    private var disposed = false

    /**
     * Suspends until the source is removed, so emit sets its value only after the old source is
     * gone.
     */
    suspend fun disposeNow() = withContext(Dispatchers.Main.immediate) { removeSource() }

    override fun dispose() {
        // Can be called from any thread; the removal happens later on the main thread.
        CoroutineScope(Dispatchers.Main.immediate).launch { removeSource() }
    }

    private fun removeSource() {
        if (!disposed) {
            mediator.removeSource(source)
            disposed = true
        }
    }
}

// Runs block while observed; cancels it timeoutInMs after the last observer leaves, restarts it
// on the next observer unless it has completed.
class CoroutineLiveData<T>(
    context: CoroutineContext = EmptyCoroutineContext,
    private val timeoutInMs: Long = DEFAULT_TIMEOUT,
    private val block: suspend LiveDataScope<T>.() -> Unit
) : MediatorLiveData<T>() {
    /**
     * SupervisorJob is parented to the context's Job, so cancelling that Job cancels the block,
     * while a failing child does not cancel the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + context + SupervisorJob(context[Job]))
    private val liveDataScope = Scope(context)
    private var runningJob: Job? = null
    private var cancellationJob: Job? = null
    private var completed = false
    private var emittedSource: EmittedSource? = null

    private inner class Scope(context: CoroutineContext) : LiveDataScope<T> {
        private val emitContext = context + Dispatchers.Main.immediate
        /**
         * The LiveData's current value.
         */
        override val latestValue: T? get() = value

        override suspend fun emit(value: T) = withContext(emitContext) {
            // Detach first; otherwise the emitted source could overwrite the value just set.
            clearSource()
            this@CoroutineLiveData.value = value
        }

        override suspend fun emitSource(source: LiveData<T>): DisposableHandle = withContext(emitContext) {
            clearSource()
            addDisposableSource(source).also { emittedSource = it }
        }
    }

    private suspend fun clearSource() {
        emittedSource?.disposeNow()
        emittedSource = null
    }

    override fun onActive() {
        super.onActive()
        cancellationJob?.cancel()
        cancellationJob = null
        // Never restarted once finished, and not launched twice while a run is still active, e.g.
        // when an observer returns within the timeout.
        if (completed || runningJob != null) return
        runningJob = scope.launch {
            liveDataScope.block()
            // Reached only on normal completion. A cancelled block leaves completed false, so the
            // next observer starts it again from the beginning.
            completed = true
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Nothing to schedule when a stop is already pending or the block has finished.
        if (cancellationJob != null || completed) return
        cancellationJob = scope.launch {
            delay(timeoutInMs)
            // Example: with timeoutInMs 5000, an observer that reattaches after 1 s keeps the
            // block running.
            if (!hasActiveObservers()) {
                runningJob?.cancel()
                runningJob = null
            }
            // Cleared so the next onInactive can schedule a new stop.
            cancellationJob = null
        }
    }
}
