/*
 * Two display modes, NORMAL and RAPSA, with no behavior of their own.
 */
package io.calrerex.messenger.helpers

enum class DisplayMode{
    NORMAL,
    RAPSA
}
