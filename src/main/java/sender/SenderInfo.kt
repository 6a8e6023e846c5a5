package sender

/**
 * The JSON body of DiagnosticApi.uploadDiagnostic and NotificationApi.uploadNotification. No
 * caller builds one, so no field is known.
 */
class SenderInfo
