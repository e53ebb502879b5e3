package com.cd.comment_generator.presentation.settings

import com.intellij.icons.AllIcons
import com.intellij.openapi.options.Configurable
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.util.preferredHeight
import java.awt.Cursor
import java.awt.Desktop
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.net.URI
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * Configuration UI for the plugin settings.
 *
 * Provides a UI component in the IDE settings panel for managing plugin-specific
 * settings, such as the API key for comment generation. Allows users to input
 * and save the necessary configurations, and provides a link to generate an API key.
 */
class PluginSettingsConfigurable : Configurable {

    /**
     * Null until createComponent runs; apply, reset and isModified all check for null before using
     * it.
     */
    private var apiKeyField: JBTextField? = null

    /**
     * Creates the UI component for the settings panel.
     *
     * @return The [JPanel] containing the settings UI elements.
     */
    override fun createComponent(): JPanel {
        return JBPanel<JBPanel<*>>().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            add(createApiKeySection())
            add(Box.createVerticalStrut(10))
            add(createGenerateApiKeySection())
        }
    }

    /**
     * Creates the section of the UI where the user can input their API key.
     *
     * @return A [JBPanel] containing the label and input field for the API key.
     */
    private fun createApiKeySection(): JBPanel<JBPanel<*>> {
        return JBPanel<JBPanel<*>>().apply {
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(JBLabel("Gemini API Key : "))
            add(Box.createHorizontalStrut(10))
            apiKeyField = JBTextField().apply {
                // Width may grow but height stays at its preferred size, so the vertical BoxLayout
                // does not stretch the field.
                maximumSize = Dimension(Int.MAX_VALUE, this.preferredHeight)
            }
            // Measured before the text field is added, so the cap covers the label and strut plus
            // 20 px of padding. Moving the add above this line changes the height.
            maximumSize = Dimension(Int.MAX_VALUE, this.preferredHeight + 20)
            add(apiKeyField)
        }
    }

    /**
     * Creates the section of the UI that provides a link to generate a Gemini API key.
     *
     * @return A [JBPanel] containing the clickable label for generating the API key.
     */
    private fun createGenerateApiKeySection(): JBPanel<JBPanel<*>> {
        // A JLabel does not follow an HTML anchor on its own; the mouse listener below does the
        // navigation.
        val generateLabel = JLabel(
            "<html><a href='https://aistudio.google.com/apikey'><u>Create Gemini API Key</u></a></html>",
            AllIcons.Ide.External_link_arrow, SwingConstants.RIGHT
        ).apply {
            foreground = JBColor.BLUE
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            maximumSize = Dimension(Int.MAX_VALUE, this.preferredHeight)
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent?) {
                    // Opens the key page in the system browser on any click on the label.
                    Desktop.getDesktop().browse(URI("https://aistudio.google.com/apikey"))
                }
            })
        }

        return JBPanel<JBPanel<*>>().apply {
            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(generateLabel)
            maximumSize = Dimension(Int.MAX_VALUE, this.preferredHeight)
        }
    }

    /**
     * Gets the display name of the configurable settings panel.
     *
     * @return The display name, which is "Comment Generator Settings".
     */
    override fun getDisplayName(): String = "Comment Generator Settings"

    /**
     * Applies the user's changes to the settings.
     *
     * This method saves the entered API key to the plugin's settings.
     */
    override fun apply() {
        // Writes straight into the live state bean. If the field was never created, it returns
        // early and the saved key stays as it was.
        PluginSettings.getInstance().state.apiKey = apiKeyField?.text ?: return
    }

    /**
     * Resets the UI to the current saved settings.
     *
     * This method populates the API key field with the previously saved value.
     */
    override fun reset() {
        apiKeyField?.text = PluginSettings.getInstance().state.apiKey
    }

    /**
     * Checks if the user has made any modifications to the settings.
     *
     * @return `true` if the API key in the UI differs from the saved settings, `false` otherwise.
     */
    override fun isModified(): Boolean {
        val savedApiKey = PluginSettings.getInstance().state.apiKey
        // Compares the exact text, so a change only in whitespace still counts as a modification.
        return savedApiKey != apiKeyField?.text
    }

    /**
     * Disposes the UI resources when the settings panel is closed.
     *
     * This method is called to clean up any resources used by the UI components.
     */
    override fun disposeUIResources() {
        super.disposeUIResources()
    }
}
