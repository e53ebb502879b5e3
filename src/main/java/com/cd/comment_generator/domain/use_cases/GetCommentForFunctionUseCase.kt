package com.cd.comment_generator.domain.use_cases

import com.cd.comment_generator.data.entities.GeminiResponseEntity
import com.cd.comment_generator.data.network.ResponseStatus
import com.cd.comment_generator.domain.utils.RepositoryHelper

/**
 * Use case class to fetch comments for a specific method using the Gemini API.
 */
class GetCommentForFunctionUseCase {

    /**
     * Invoke method to fetch a comment for a specific method.
     *
     * @param apiKey The API key to authenticate the request.
     * @param method The method for which a comment is requested.
     * @return A [ResponseStatus] containing the [GeminiResponseEntity] if successful, otherwise an error.
     */
    suspend operator fun invoke(
        apiKey: String,
        method: String
    ) : ResponseStatus<GeminiResponseEntity> {
        // The result is passed through unchanged, so callers must check for a failure status
        // themselves. A new repository is built for each call.
        return RepositoryHelper.getCommentRepository().getComment(
            apiKey = apiKey,
            method = method
        )
    }
}
