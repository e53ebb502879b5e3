package com.cd.comment_generator.data.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.Url
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Holds the one HTTP client of the plugin, which sends and decodes the JSON entities.
 */
object HttpClientHelper {

    /**
     * System property that, when set (e.g. `http://127.0.0.1:8089`), points the scheme, host and
     * port of every request at another server. It is read when each request is made.
     */
    const val ENDPOINT_PROPERTY = "gemini.endpoint"

    private val endpointOverride = createClientPlugin("EndpointOverride") {
        onRequest { request, _ ->
            System.getProperty(ENDPOINT_PROPERTY)?.let { endpoint ->
                val url = Url(endpoint)
                request.url.protocol = url.protocol
                request.url.host = url.host
                request.url.port = url.port
            }
        }
    }

    val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            // Gemini replies carry more fields than the entities hold.
            json(Json { ignoreUnknownKeys = true })
        }
        install(endpointOverride)
    }
}
