/*
 * Sends method source text to the Gemini generateContent endpoint and wraps the outcome in
 * ResponseStatus. Both methods put a prompt followed by the code into one request part, then POST
 * it as JSON with the API key as a query parameter. A non-2xx reply becomes a failure carrying the
 * raw body and status code, and a 2xx reply is deserialized into GeminiResponseEntity. Any thrown
 * Exception is handed to DataFunctionHelper.parseException. The class keeps no state besides the
 * injected client.
 */
package com.cd.comment_generator.data.repository

import com.cd.comment_generator.data.entities.ContentEntity
import com.cd.comment_generator.data.entities.GeminiRequestEntity
import com.cd.comment_generator.data.entities.GeminiResponseEntity
import com.cd.comment_generator.data.entities.PartEntity
import com.cd.comment_generator.data.network.ResponseStatus
import com.cd.comment_generator.data.utils.DataFunctionHelper
import com.cd.comment_generator.domain.repository.ICommentRepository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

internal class ICommentRepositoryImpl(private val client: HttpClient):ICommentRepository {
    override suspend fun getComment(apiKey: String,method: String
    ): ResponseStatus<GeminiResponseEntity> {
        return try {
            // The whole prompt travels as a single PartEntity inside a single ContentEntity, with
            // the method text placed after a newline.
            val requestBody = GeminiRequestEntity(
                contents = listOf(
                    ContentEntity(
                        parts = listOf(
                            PartEntity(
                                text = "Generates Javadoc comments for method\n$method"
                            )
                        )
                    )
                )
            )
            val httpResponse = client.post {
                url("https://generativelanguage.googleapis.com/v1beta/models/gemini-1.5-flash:generateContent")
                // The key goes in the query string, so it is part of the request URL rather than a
                // header.
                parameter("key", apiKey)
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }

            // Error payloads are read as plain text because they need not match
            // GeminiResponseEntity; the numeric status, such as 400, is kept alongside.
            if (!httpResponse.status.isSuccess()) {
                val errorMessage = httpResponse.bodyAsText()
                ResponseStatus.failure(errorMessage, httpResponse.status.value)
            } else {
                val responseBody = httpResponse.body<GeminiResponseEntity>()
                ResponseStatus.success(responseBody)
            }
        } catch (e: Exception) {
            // This covers network failures as well as errors while building or deserializing the
            // body.
            DataFunctionHelper.parseException(e)
        }
    }

    override suspend fun getCommentList(
        apiKey: String,
        methodList: List<String>
    ): ResponseStatus<GeminiResponseEntity> {
        return try {
            // For the methods "a" and "b", the prompt holds "a\nb" between the header line and the
            // array instruction. An empty list leaves nothing between them. The order of the
            // returned comments is only requested in the prompt; this code does not check it.
            val requestBody = GeminiRequestEntity(
                contents = listOf(
                    ContentEntity(
                        parts = listOf(
                            PartEntity(
                                text = "Generates Javadoc comments for these functions \n" +
                                        methodList.joinToString("\n") +
                                        "\n also return the response in an array while maintaining the sequence of comment with respect to function"
                            )
                        )
                    )
                )
            )
            val httpResponse = client.post {
                url("https://generativelanguage.googleapis.com/v1beta/models/gemini-1.5-flash:generateContent")
                parameter("key", apiKey)
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }

            // The status-to-ResponseStatus mapping here is the same as in getComment.
            if (!httpResponse.status.isSuccess()) {
                val errorMessage = httpResponse.bodyAsText()
                ResponseStatus.failure(errorMessage, httpResponse.status.value)
            } else {
                val responseBody = httpResponse.body<GeminiResponseEntity>()
                ResponseStatus.success(responseBody)
            }
        } catch (e: Exception) {
            DataFunctionHelper.parseException(e)
        }
    }
}
