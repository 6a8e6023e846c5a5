/*
 * Parent type carrying the operation type string that sub-models pass up.
 */
package io.calrerex.messenger.helpers.effect_detaile.operations_sub_models

open class OperationBaseObjResponse (val type: String)
