/*
 * Passes null to BaseModel's constructor; with a protected constructor on a final class, only code
 * in its package can create one.
 */
package ir.draritra.paymentmodule.model.entity;

import ir.draritra.paymentmodule.Model.request.BaseModel;

public final class ModelEntity extends BaseModel {

    protected ModelEntity() {
        super(null);
    }

}
