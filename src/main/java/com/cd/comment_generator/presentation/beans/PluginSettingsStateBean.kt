package com.cd.comment_generator.presentation.beans

/**
 * Empty default means no key saved yet; the mutable property lets the platform write loaded values
 * back.
 */
data class PluginSettingsStateBean(var apiKey:String = "")
