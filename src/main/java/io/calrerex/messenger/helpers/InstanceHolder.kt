/*
 * Empty class with an empty companion object, which extension functions can target.
 */
package io.calrerex.messenger.helpers

class InstanceHolder {
    companion object
}
