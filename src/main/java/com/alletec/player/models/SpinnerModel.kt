/*
 * Mutable holder of two strings, both empty until set.
 */
package com.alletec.player.models

/** A time zone entry: zone id and its " GMT±hh:mm" offset label. */
class SpinnerModel {
    var gmtName: String = ""
    var gmttime: String = ""
}
