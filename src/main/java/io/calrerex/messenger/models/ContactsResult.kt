/*
 * Immutable pair of contact lists, kept apart as stellarContacts and contacts.
 */
package io.calrerex.messenger.models

data class ContactsResult(val stellarContacts: List<Contact>, val contacts: List<Contact>)
