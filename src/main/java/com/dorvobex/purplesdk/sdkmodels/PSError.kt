/*
 * Plain result object; toString shows both the code and the exception.
 */
package com.dorvobex.purplesdk.sdkmodels

// Failure result of an SDK call: errorCode tells the cause, t the exception if any.
class PSError(val errorCode: Int, val t: Throwable? = null) {
    override fun toString(): String = "PSError(errorCode=$errorCode, t=$t)"
}
