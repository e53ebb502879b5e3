package com.cd.comment_generator.presentation.settings

import com.cd.comment_generator.presentation.beans.PluginSettingsStateBean
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/**
 * Persistent component to manage plugin settings and handle persistent storage.
 *
 * Stores the plugin's state and provides methods to retrieve and apply it. Its API key is kept in
 * the password safe, not in the settings file.
 *
 * @constructor Initializes the [settingsState] with default values ([PluginSettingsStateBean]).
 */
@State(name = "CommentGeneratorSettings", storages = arrayOf(Storage("CommentGeneratorSettings.xml")))
class PluginSettings : PersistentStateComponent<PluginSettingsStateBean> {
    // Stays at the default until loadState supplies stored values.
    private var settingsState = PluginSettingsStateBean()

    /**
     * Retrieves the current plugin settings instance.
     *
     * @return The current instance of [PluginSettings].
     */
    companion object {
        // Application-level service, so every open project shares this one instance and its key.
        fun getInstance(): PluginSettings =
            ApplicationManager.getApplication().getService(PluginSettings::class.java)
    }

    /**
     * Returns the current plugin settings' state.
     *
     * @return The current [PluginSettingsStateBean].
     */
    override fun getState(): PluginSettingsStateBean {
        // Returns the live bean; setting its API key stores it in the password safe at once.
        return settingsState
    }

    /**
     * Updates the plugin settings' state.
     *
     * @param state The new [PluginSettingsStateBean] to apply.
     */
    override fun loadState(state: PluginSettingsStateBean) {
        // Swaps the whole bean; the API key stays in the password safe.
        this.settingsState = state
    }
}
