/*
 * A concrete ArrayList subclass keeps the SpinnerData element type visible to reflection.
 */
package io.calrerex.messenger.models.spinner_request

class SpinnerResponse : ArrayList<SpinnerData>()
