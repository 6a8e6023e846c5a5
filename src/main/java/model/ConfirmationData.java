package model;

/**
 * The result object of a payment confirmation; the gateway's answer carries its text in PaymentResponse's data.
 */
public class ConfirmationData {
}
