package com.cd.comment_generator

import com.cd.comment_generator.data.network.HttpClientHelper
import standin.GeminiStub
import standin.IdeHost
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** The Gemini stand-in and the stand-in IDE host that all tests share; the stand-in takes only [KEY]. */
object Fixtures {
    const val KEY = "valid-key"

    val stub: GeminiStub = GeminiStub(acceptedKey = KEY).start()
        .also { System.setProperty(HttpClientHelper.ENDPOINT_PROPERTY, it.url) }

    val configDir: Path = Files.createTempDirectory("host-config")

    val host by lazy {
        stub
        IdeHost(configDir)
    }

    fun source(name: String, text: String): Path =
        Files.createTempDirectory("sources").resolve(name).also { Files.writeString(it, text) }

    /** What [block] printed, which holds the notifications it showed. */
    fun printed(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }
}
