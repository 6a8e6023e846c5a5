package io.calrerex.messenger.models

/**
 * The JSON body of ICalrerexPublicRequest.getUpdateInfo ("version"). No caller builds one, so no
 * field is known.
 */
class PlatformSender
