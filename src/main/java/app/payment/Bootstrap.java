package app.payment;

/**
 * Constructed by the payment managers when they start (PaymentManager2.getInstance/init,
 * PaymentManager3's constructor); they use no member of it, so it declares none.
 */
final class Bootstrap {
}
