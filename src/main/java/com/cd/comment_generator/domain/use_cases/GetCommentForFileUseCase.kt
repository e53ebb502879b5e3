package com.cd.comment_generator.domain.use_cases

import com.cd.comment_generator.data.entities.GeminiResponseEntity
import com.cd.comment_generator.data.network.ResponseStatus
import com.cd.comment_generator.domain.utils.RepositoryHelper

/**
 * Use case to fetch comments for a file using the Gemini API.
 */
class GetCommentForFileUseCase {

    /**
     * Invokes the use case to fetch comments for a list of methods from a file.
     *
     * @param apiKey The API key to authenticate the request.
     * @param methodList The list of methods to request comments for from the file.
     * @return A [ResponseStatus] containing the [GeminiResponseEntity] if successful, otherwise an error.
     */
    suspend operator fun invoke(
        apiKey: String,
        methodList: List<String>
    ) : ResponseStatus<GeminiResponseEntity> {
        // The whole list yields one ResponseStatus, so a single failure covers every method in it.
        // There are no per-method results.
        return RepositoryHelper.getCommentRepository().getCommentList(
            apiKey = apiKey,
            methodList = methodList
        )
    }
}
