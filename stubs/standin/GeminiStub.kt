// Stand-in for Gemini's generateContent endpoint, served on 127.0.0.1 by the JDK's HttpServer. It answers with
// one /** … */ block for each Java or Kotlin function declaration in the prompt, in order, each made from that
// declaration. Start it alone with `main PORT [KEY]`; with a KEY it refuses every other key, as Gemini refuses
// an invalid one.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.addJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * handle reads the key query parameter and joins the text of every part in contents. It then
 * answers 405, an error body, or the blocks from comments wrapped in one candidate. With no
 * acceptedKey, any non-blank key passes, whereas Gemini rejects keys it did not issue. The key is
 * read only from the query string, while Gemini also takes it from the x-goog-api-key header.
 */
class GeminiStub(port: Int = 0, private val acceptedKey: String? = null) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        // Only this model's path is served; any other path gets the JDK server's 404 instead of
        // Gemini's JSON error body.
        server.createContext("/v1beta/models/gemini-1.5-flash:generateContent") { exchange -> handle(exchange) }
    }

    fun start() = apply { server.start() }

    private fun handle(exchange: HttpExchange) {
        val key = exchange.requestURI.rawQuery.orEmpty().split("&")
            .map { it.split("=", limit = 2) }
            .firstOrNull { it[0] == "key" }
            ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, Charsets.UTF_8) }
        val prompt = runCatching {
            Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject["contents"]!!.jsonArray
                .flatMap { it.jsonObject["parts"]!!.jsonArray }
                .joinToString("\n") { it.jsonObject["text"]!!.jsonPrimitive.content }
        }.getOrNull()
        val (status, body) = when {
            exchange.requestMethod != "POST" -> 405 to errorBody(405, "Method not allowed", "NOT_FOUND")
            key.isNullOrBlank() || (acceptedKey != null && key != acceptedKey) ->
                400 to errorBody(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT")
            prompt == null -> 400 to errorBody(400, "Invalid JSON payload received.", "INVALID_ARGUMENT")
            else -> 200 to answer(comments(prompt))
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun errorBody(code: Int, message: String, status: String) = buildJsonObject {
        putJsonObject("error") {
            put("code", code)
            put("message", message)
            put("status", status)
        }
    }.toString()

    /**
     * Gemini's replies carry further fields, such as usageMetadata, that this body leaves out.
     */
    private fun answer(text: String) = buildJsonObject {
        putJsonArray("candidates") {
            addJsonObject {
                putJsonObject("content") {
                    putJsonArray("parts") { addJsonObject { put("text", text) } }
                    put("role", "model")
                }
                put("finishReason", "STOP")
            }
        }
    }.toString()

    companion object {
        private val kotlinFunction = Regex("""\bfun\s+(?:<[^>]*>\s*)?(?:[\w.<>?]+\.)?(\w+)\s*\(""")
        private val javaMethod = Regex("""([\w.$]+(?:<[^(){};=]*>)?(?:\[])*)\s+(\w+)\s*\(""")
        private val notJavaTypes = setOf(
            "return", "new", "else", "throw", "case", "fun", "class", "interface", "enum", "record", "yield"
        )
        private val notJavaNames = setOf("if", "for", "while", "switch", "catch", "synchronized", "when", "try")
        private val modifiers = setOf("public", "protected", "private")
        private val kotlinReturnType = Regex("""\A\s*:\s*([\w.<>?, *\[\]]+?)\s*(?:[{=]|where\b|$)""", RegexOption.MULTILINE)
        private val javaBodyStart = Regex("""\A\s*(throws\b[^{;]*)?[{;]""")
        private val whitespace = Regex("\\s+")
        private val annotation = Regex("@\\w+(\\([^)]*\\))?")
        private val wordStart = Regex("(?<=[a-z0-9])(?=[A-Z])")

        /** A declaration found in the prompt: its name, its parameter names and what it returns (null for nothing). */
        private class Declaration(val name: String, val parameters: List<String>, val returns: String?)

        /** The doc blocks for every function declared in [prompt], in the order they stand there. */
        fun comments(prompt: String): String =
            (kotlinDeclarations(prompt) + javaDeclarations(prompt)).sortedBy { it.first }
                .joinToString("\n\n") { (_, declaration) -> docBlock(declaration) }

        private fun kotlinDeclarations(prompt: String) = kotlinFunction.findAll(prompt).mapNotNull { match ->
            val close = closingParenthesis(prompt, match.range.last) ?: return@mapNotNull null
            val returns = kotlinReturnType.find(prompt.substring(close + 1))?.groupValues?.get(1)?.takeIf { it != "Unit" }
            val parameters = splitTopLevel(prompt.substring(match.range.last + 1, close))
                .map { it.substringBefore(":").trim().split(whitespace).last() }
            match.range.first to Declaration(match.groupValues[1], parameters, returns)
        }.toList()

        private fun javaDeclarations(prompt: String) = javaMethod.findAll(prompt).mapNotNull { match ->
            val (type, name) = match.destructured
            if (type in notJavaTypes || name in notJavaNames || name in notJavaTypes) return@mapNotNull null
            val close = closingParenthesis(prompt, match.range.last) ?: return@mapNotNull null
            if (!javaBodyStart.containsMatchIn(prompt.substring(close + 1))) return@mapNotNull null
            val parameters = splitTopLevel(prompt.substring(match.range.last + 1, close))
                .map { it.trim().split(whitespace).last() }
            val returns = type.takeUnless { it == "void" || it in modifiers }
            match.range.first to Declaration(name, parameters, returns)
        }.toList()

        /** The index of the parenthesis that closes the one at [open], or null when the prompt ends first. */
        private fun closingParenthesis(text: String, open: Int): Int? {
            var depth = 0
            for (index in open until text.length) {
                when (text[index]) {
                    '(' -> depth++
                    ')' -> if (--depth == 0) return index
                }
            }
            return null
        }

        /** Splits a parameter list on the commas that stand outside brackets. */
        private fun splitTopLevel(parameters: String): List<String> {
            val parts = mutableListOf<String>()
            var depth = 0
            var start = 0
            parameters.forEachIndexed { index, char ->
                when (char) {
                    '<', '(', '[' -> depth++
                    ')', ']' -> depth--
                    '>' -> if (parameters.getOrNull(index - 1) != '-') depth--
                    ',' -> if (depth == 0) {
                        parts += parameters.substring(start, index)
                        start = index + 1
                    }
                }
            }
            parts += parameters.substring(start)
            return parts.filter { it.isNotBlank() }
                .map { it.substringBefore("=").replace(annotation, "").replace("...", " ") }
        }

        private fun docBlock(declaration: Declaration): String {
            val words = declaration.name.split(wordStart).joinToString(" ") { it.lowercase() }
            val lines = mutableListOf(words.replaceFirstChar { it.uppercase() } + ".")
            if (declaration.parameters.isNotEmpty() || declaration.returns != null) lines += ""
            declaration.parameters.forEach { lines += "@param $it the $it" }
            declaration.returns?.let { lines += "@return the ${it.trim()}" }
            return lines.joinToString("\n", "/**\n", "\n */") { if (it.isEmpty()) " *" else " * $it" }
        }
    }
}

fun main(args: Array<String>) {
    val stub = GeminiStub(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)).start()
    println("Gemini stand-in listening on ${stub.url}")
}
