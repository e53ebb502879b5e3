// Stand-in for the IDE's PasswordSafe: the application service that keeps secrets out of the settings files.
// The host (standin/IdeHost.kt) registers the implementation.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.openapi.application.ApplicationManager

abstract class PasswordSafe {
    abstract fun getPassword(attributes: CredentialAttributes): String?

    abstract fun setPassword(attributes: CredentialAttributes, password: String?)

    companion object {
        val instance: PasswordSafe
            get() = ApplicationManager.getApplication().getService(PasswordSafe::class.java)
    }
}
