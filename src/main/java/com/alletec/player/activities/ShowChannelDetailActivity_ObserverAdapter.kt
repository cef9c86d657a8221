package com.alletec.player.activities

import androidx.lifecycle.Observer as tu8
import kotlin.jvm.internal.FunctionAdapter as eq4

class ShowChannelDetailActivity_ObserverAdapter(private val function: Function1<in Any?, Unit>) :
        tu8<Any?>, eq4 {
        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        /**
         * Two adapters are equal when they wrap the same function; hashCode follows it to stay
         * consistent.
         */
        override fun equals(other: Any?): Boolean {
            return other is tu8<*> && other is eq4 &&
                getFunctionDelegate() == other.getFunctionDelegate()
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }

        override fun onChanged(value: Any?) {
            function.invoke(value)
        }

}
