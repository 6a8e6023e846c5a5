/*
 * Mutable request body holding a datetime, public keys, layers and an optional csr.
 */
package io.calrerex.messenger.models

data class BodyAuthRequest(var datetime: String, var authenticator_public: String?, var receptor_public: String?, var applicant_public: String, var layers: ArrayList<Layer>, var csr: String?)
