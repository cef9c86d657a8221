package com.alletec.player.activities

import io.nn.neun.eq4
import io.nn.neun.tu8

class ShowChannelDetailActivity_ObserverAdapter(private val function: Function1<in Any?, Unit>) :
        tu8, eq4 {
        override fun a(): Function<*> {
            return function
        }

        /**
         * Two adapters are equal when they wrap the same function; hashCode follows it to stay
         * consistent.
         */
        override fun equals(other: Any?): Boolean {
            return other is tu8 && other is eq4 &&
                a() == other.a()
        }

        override fun hashCode(): Int {
            return a().hashCode()
        }

        override fun onChanged(value: Any?) {
            function.invoke(value)
        }

}
