/*
 * Does nothing when invoked; ApkUpdateAction passes it to ApkDownloader as the remaining callback
 * argument.
 */
package com.alletec.player.activities

object NoOpCallbackFour : () -> Unit {
    override fun invoke() {}
}
