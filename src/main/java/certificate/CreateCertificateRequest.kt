package certificate

/**
 * The JSON body of PkiApiInterface.generateCertificate ("/webra/certificate/generate/l2"). No
 * caller builds one, so no field is known.
 */
class CreateCertificateRequest
