// Stand-in for the IDE's CredentialAttributes: names a secret in the password safe.
package com.intellij.credentialStore

class CredentialAttributes(val serviceName: String)
