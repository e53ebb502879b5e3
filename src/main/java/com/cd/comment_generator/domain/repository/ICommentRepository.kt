package com.cd.comment_generator.domain.repository

import com.cd.comment_generator.data.entities.GeminiResponseEntity
import com.cd.comment_generator.data.network.ResponseStatus

/**
 * Interface for communicating with the Gemini API to fetch comments.
 */
interface ICommentRepository {

    /**
     * Retrieves a comment based on the provided API key and method.
     *
     * @param apiKey The API key to authenticate the request.
     * @param method The method for which a comment is requested.
     * @return A [ResponseStatus] containing the [GeminiResponseEntity] if successful, otherwise an error.
     */
    suspend fun getComment(
        apiKey: String,
        method: String
    ) : ResponseStatus<GeminiResponseEntity>

    /**
     * Retrieves a list of comments based on the provided API key and a list of methods.
     *
     * @param apiKey The API key to authenticate the request.
     * @param methodList A list of methods for which comments are requested.
     * @return A [ResponseStatus] containing the [GeminiResponseEntity] if successful, otherwise an error.
     */
    suspend fun getCommentList(
        apiKey: String,
        methodList: List<String>
    ) : ResponseStatus<GeminiResponseEntity>
}
