package com.cd.comment_generator.domain.utils

import com.cd.comment_generator.data.network.HttpClientHelper
import com.cd.comment_generator.data.repository.ICommentRepositoryImpl
import com.cd.comment_generator.domain.repository.ICommentRepository

/**
 * Helper object for accessing the repository implementations.
 */
object RepositoryHelper {

    /**
     * Returns an instance of [ICommentRepository] for fetching comments.
     *
     * @return The comment repository.
     */
    fun getCommentRepository() : ICommentRepository {
        // A new repository is built on every call, so callers never get the same instance twice.
        return ICommentRepositoryImpl(
            client = HttpClientHelper.client
        )
    }
}
