/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package io.calrerex.messenger.models;

public class SubmitTransactionResult {
}
