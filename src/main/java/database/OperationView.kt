package database

import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.OperationBaseObjResponse

/**
 * What OperationDetailsPresenter reports to its view: the operation model, an HTTP error code with
 * its body, or a failed request.
 */
interface OperationView {
    fun onSuccess(operationBaseObjResponse: OperationBaseObjResponse)
    fun onError(errorCode: Int, errorBody: String)
    fun onFailure(failureMessage: String?)
}
