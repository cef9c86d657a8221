/*
 * Two decoder options, each tied to a fixed lowercase string.
 */
package io.nn.neun

/** Decoder choice; `nm` is the value stored under KEY_APP_PLAYER_DECODER. */
enum class DecoderType(val nm: String) {
    HARDWARE_DECODER("hardware"),
    SOFTWARE_DECODER("software")
}
