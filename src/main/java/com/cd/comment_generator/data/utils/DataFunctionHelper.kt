package com.cd.comment_generator.data.utils

import com.cd.comment_generator.data.network.ResponseStatus
import com.cd.comment_generator.data.utils.DataConstantHelper.NO_INTERNET_CONNECTION
import com.cd.comment_generator.data.utils.DataConstantHelper.UNKNOWN_ERROR
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.nio.channels.UnresolvedAddressException

object DataFunctionHelper {

    /**
     * Makes an asynchronous network call and returns a [ResponseStatus] containing the result.
     *
     * @param NetworkReturn The type of data expected to be returned from the network call.
     * @param apiCall A suspending function representing the network call.
     * @return A [ResponseStatus] containing the result of the network call, either as a success
     * containing the data of type [NetworkReturn] or as a failure containing an error code and message.
     */
    internal suspend inline fun<reified NetworkReturn> networkCall(
        apiCall: suspend () -> HttpResponse
    ): ResponseStatus<NetworkReturn> {
        return try {
            val response = apiCall.invoke()
            if (response.status.isSuccess()) {
                // body needs the reified type to pick a deserializer. A body that does not match
                // it throws, and the catch turns that into UNKNOWN_ERROR.
                val responseBody = response.body<NetworkReturn>()
                ResponseStatus.success(data = responseBody)
            } else {
                // Any non-2xx status, such as 404, keeps the raw body text as the message and the
                // HTTP status value as errorCode.
                val errorMessage = response.bodyAsText()
                ResponseStatus.failure(message = errorMessage, errorCode = response.status.value)
            }
        } catch (exception: Exception) {
            // Every exception from the call or from parsing ends up as a failure result here, so
            // none reaches the caller.
            parseException(exception)
        }
    }

    /**
     * Parses the given [exception] and returns a [ResponseStatus] representing the error.
     *
     * @param NetworkReturn The type of data expected to be returned from the network call.
     * @param exception The exception to be parsed.
     * @return A [ResponseStatus] containing the error status and message.
     */
    fun <NetworkReturn> parseException(exception: Exception): ResponseStatus<NetworkReturn> {
        // A null exception message becomes an empty string, so message is never null.
        return when (exception) {
            // Happens when user application unable to connect to internet
            is UnresolvedAddressException ->
                ResponseStatus.failure(
                    message = exception.message ?: "",
                    errorCode = NO_INTERNET_CONNECTION
                )

            else -> ResponseStatus.failure(
                message = exception.message ?: "",
                errorCode = UNKNOWN_ERROR
            )
        }
    }

}
