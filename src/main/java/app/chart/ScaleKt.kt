/*
 * Treats a scale as unset only when min and max both equal -1.
 */
package app.chart

internal val Scale.notInitialized: Boolean get() = max == min && min == -1f
