/*
 * Checks the liveData builder and addDisposableSource from this package under Robolectric. Both
 * tests observe with observeForever, so no lifecycle owner is needed, and idle the main looper
 * before asserting.
 */
package io.nn.neun

import android.os.Looper
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutineLiveDataTest {
    @Test
    fun liveDataDeliversWhatItsBlockEmits() {
        val seen = mutableListOf<Int>()
        liveData<Int> {
            emit(1)
            // The source already holds 2, so switching to it delivers 2 right after 1.
            emitSource(MutableLiveData(2))
        }.observeForever { seen += it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun addDisposableSourceForwardsUntilDisposed() {
        val mediator = MediatorLiveData<String>()
        val source = MutableLiveData("a")
        val seen = mutableListOf<String>()
        mediator.observeForever { seen += it }
        val handle = runBlocking { mediator.addDisposableSource(source) }
        source.value = "b"
        handle.dispose()
        shadowOf(Looper.getMainLooper()).idle()
        // Set after dispose, so it must not reach the mediator: the expected list stops at b.
        source.value = "c"
        assertEquals(listOf("a", "b"), seen)
    }
}
