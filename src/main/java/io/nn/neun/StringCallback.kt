/*
 * Single-method callback; value may be null, so implementers must handle its absence.
 */
package io.nn.neun

interface StringCallback {
    fun onResult(value: String?)
}
