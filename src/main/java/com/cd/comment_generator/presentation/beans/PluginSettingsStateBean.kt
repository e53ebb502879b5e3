package com.cd.comment_generator.presentation.beans

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.util.xmlb.annotations.Transient

/**
 * Empty means no key saved yet. The key is kept in the IDE's password safe, not in the settings file, so
 * assigning it stores it there at once.
 */
class PluginSettingsStateBean {
    @get:Transient
    var apiKey: String
        get() = PasswordSafe.instance.getPassword(apiKeyAttributes) ?: ""
        set(value) = PasswordSafe.instance.setPassword(apiKeyAttributes, value)

    private companion object {
        val apiKeyAttributes = CredentialAttributes("Comment Generator Gemini API Key")
    }
}
