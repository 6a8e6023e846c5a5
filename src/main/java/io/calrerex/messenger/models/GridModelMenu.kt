/*
 * Mutable holder pairing an id, an Int resource and a nullable title.
 */
package io.calrerex.messenger.models

class GridModelMenu(var id: Int, var resource: Int, var title: String?)
