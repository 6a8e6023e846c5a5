package login

import com.google.gson.annotations.SerializedName

/**
 * The body of POST webra/login: the user's credentials.
 */
data class LoginRequest(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String
)
