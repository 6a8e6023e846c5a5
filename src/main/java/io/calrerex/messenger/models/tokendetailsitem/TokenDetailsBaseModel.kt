package io.calrerex.messenger.models.tokendetailsitem

/**
 * Data subclasses leave type_ out of equals and hashCode, since it is not a constructor property.
 */
open class TokenDetailsBaseModel(
    var type_: Int/**0 is for EffectItem, 1 is for InformationItem, 2 is for ReserveItem
      * 3 is for Reserve details with minimum reserve
      * */
)
