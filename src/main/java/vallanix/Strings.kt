/*
 * Singleton object with no members.
 */
package vallanix

internal object Strings
