/*
 * Wraps a Kotlin function as a lifecycle Observer and passes each changed value to it.
 */
package com.alletec.player.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ShowChannelDetailActivity_ObserverAdapter(private val function: Function1<in Any?, Unit>) :
        Observer<Any?>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        /**
         * Two adapters are equal when they wrap the same function, so adapters made from one
         * function count as one observer. hashCode follows the delegate so equal adapters also
         * hash alike.
         */
        override fun equals(other: Any?): Boolean {
            return other is Observer<*> && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }

        override fun onChanged(value: Any?) {
            function.invoke(value)
        }

}
