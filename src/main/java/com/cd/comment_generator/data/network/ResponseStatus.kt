package com.cd.comment_generator.data.network

/**
 * Outcome of a network call: [Success] with the decoded [data], or [Failure] with an error message
 * and an error code (an HTTP status, or one of DataConstantHelper's codes).
 */
sealed class ResponseStatus<out T> {

    data class Success<out T>(val data: T) : ResponseStatus<T>()

    data class Failure(val errorMessage: String, val errorCode: Int) : ResponseStatus<Nothing>()

    companion object {
        fun <T> success(data: T): ResponseStatus<T> = Success(data)

        fun <T> failure(message: String, errorCode: Int): ResponseStatus<T> = Failure(message, errorCode)
    }
}
