package login

/**
 * The JSON body of PkiApiInterface.login ("webra/login"). No caller builds one, so no field is
 * known.
 */
class LoginRequest
