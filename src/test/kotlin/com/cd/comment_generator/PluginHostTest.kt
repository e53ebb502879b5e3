/*
 * Runs the plugin's actions through IdeHost.perform on temporary source files, then checks the
 * rewritten text, the printed notifications and the stored settings. Every test sets the key first
 * through useKey, because one host is shared by all tests.
 */
package com.cd.comment_generator

import com.cd.comment_generator.Fixtures.KEY
import com.cd.comment_generator.Fixtures.host
import com.cd.comment_generator.Fixtures.printed
import com.cd.comment_generator.Fixtures.source
import com.cd.comment_generator.presentation.settings.PluginSettings
import com.intellij.ui.components.JBTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Container
import java.io.ByteArrayInputStream
import java.nio.file.Files

/** Performs the actions that plugin.xml names inside the stand-in host, against the Gemini stand-in. */
class PluginHostTest {
    private val projectView = "ProjectViewPopupMenu"
    private val editor = "EditorPopupMenu"

    private val java = """
        class Calc {
            public int add(int a, int b) {
                return a + b;
            }

            /** Already documented. */
            public void old() {}

            public void log(String message) {
                System.out.println(message);
            }
        }
    """.trimIndent()
    /**
     * The Java blocks end in a space before the method, while the Kotlin ones below end without
     * one, so the expected text fixes the separator for each language.
     */
    private val addBlock = "/**\n * Add.\n *\n * @param a the a\n * @param b the b\n * @return the int\n */ "
    private val logBlock = "/**\n * Log.\n *\n * @param message the message\n */ "

    private val kotlin = """
        class Calc {
            fun add(a: Int, b: Int): Int = a + b

            /** Already documented. */
            fun old() {}

            fun log(message: String) {
                println(message)
            }
        }
    """.trimIndent()
    private val addKdoc = "/**\n * Add.\n *\n * @param a the a\n * @param b the b\n * @return the Int\n */"
    private val logKdoc = "/**\n * Log.\n *\n * @param message the message\n */"

    /**
     * Reading host builds the lazy IdeHost, after the server, before the settings service is
     * fetched.
     */
    private fun useKey(key: String) {
        host
        PluginSettings.getInstance().state.apiKey = key
    }

    @Test
    fun `project view documents each uncommented Java method`() {
        useKey(KEY)
        val path = source("Calc.java", java)
        assertTrue(host.perform(projectView, path))
        val expected = java.replace("public int add", addBlock + "public int add")
            .replace("public void log", logBlock + "public void log")
        assertEquals(expected, Files.readString(path))
    }

    @Test
    fun `project view documents the uncommented Kotlin functions by position`() {
        useKey(KEY)
        val path = source("Calc.kt", kotlin)
        assertTrue(host.perform(projectView, path))
        val expected = kotlin.replace("fun add", addKdoc + "fun add").replace("fun log", logKdoc + "fun log")
        assertEquals(expected, Files.readString(path))
    }

    @Test
    fun `project view action is hidden for other files`() {
        useKey(KEY)
        val path = source("notes.txt", "fun add(a: Int) {}")
        // A .txt file must not run the action: perform is expected to report false, and the text
        // must stay as written.
        assertFalse(host.perform(projectView, path))
        assertEquals("fun add(a: Int) {}", Files.readString(path))
    }

    @Test
    fun `a refused key shows the server's message and leaves the file alone`() {
        useKey("wrong-key")
        val path = source("Calc.kt", kotlin)
        // Notifications print as "[group] TYPE: title - content", so the captured output shows the
        // error title followed by the server's 400 message.
        val shown = printed { host.perform(projectView, path) }
        assertTrue(shown.contains("ERROR: Unable to add comments - ") && shown.contains("API key not valid"), shown)
        assertEquals(kotlin, Files.readString(path))
    }

    @Test
    fun `editor documents only the Kotlin function at the caret`() {
        useKey(KEY)
        val path = source("Calc.kt", kotlin)
        host.perform(editor, path, "1:3")
        assertEquals(kotlin, Files.readString(path))
        host.perform(editor, path, "8:9")
        assertEquals(kotlin.replace("fun log", logKdoc + "fun log"), Files.readString(path))
    }

    @Test
    fun `editor documents only the Java method at the caret`() {
        useKey(KEY)
        val path = source("Calc.java", java)
        host.perform(editor, path, "3:12")
        assertEquals(java.replace("public int add", addBlock + "public int add"), Files.readString(path))
    }

    @Test
    fun `first use asks for the key and saves only a non-blank answer, outside the settings file`() {
        useKey("")
        val path = source("Calc.kt", kotlin)
        val stdin = System.`in`
        try {
            // The first run reads a blank answer, which must leave the key empty and the file
            // untouched. The second run reads KEY, which is stored and then used.
            System.setIn(ByteArrayInputStream("\n".toByteArray()))
            host.perform(projectView, path)
            assertEquals("" to kotlin, PluginSettings.getInstance().state.apiKey to Files.readString(path))
            System.setIn(ByteArrayInputStream("$KEY\n".toByteArray()))
            host.perform(projectView, path)
        } finally {
            System.setIn(stdin)
        }
        assertEquals(KEY, PluginSettings.getInstance().state.apiKey)
        assertTrue(Files.readString(path).contains(addKdoc + "fun add"))
        host.saveState()
        // After saveState, the settings file must not contain the key, so the key is kept apart
        // from the saved state.
        assertFalse(Files.readString(Fixtures.configDir.resolve("CommentGeneratorSettings.xml")).contains(KEY))
    }

    @Test
    fun `settings page shows, changes and applies the key that the next action sends`() {
        useKey("wrong-key")
        val page = host.settingsPage {}
        // Walks the page's component tree one level at a time, where each level holds the children
        // of the previous level's containers. It stops at an empty level and requires exactly one
        // text field.
        val field = generateSequence(listOf<java.awt.Component>(page)) { level ->
            level.filterIsInstance<Container>().flatMap { it.components.toList() }.ifEmpty { null }
        }.flatten().filterIsInstance<JBTextField>().single()
        assertEquals("wrong-key", field.text)
        field.text = KEY
        // Typing into the field must mark the page modified, and Apply must store the text so that
        // the page matches the settings again.
        assertTrue(page.configurable.isModified)
        page.apply.doClick()
        assertFalse(page.configurable.isModified)

        val path = source("Calc.kt", kotlin)
        host.perform(projectView, path)
        assertTrue(Files.readString(path).contains(addKdoc + "fun add"))
    }
}
