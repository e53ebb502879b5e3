package com.cd.comment_generator.presentation.utils

/**
 * Prompt message to ask user to enter api key for the comment generation or to add new key. This prompt message
 * is shown when API key is not found for Comment generation.
 *
 */
fun enterApiKeyForCommentGeneration() = "Enter your API key for the Comment Generation"


/**
 * Alert title to alert user about API_KEY required for the Comment generation
 */
fun apiKeyRequired() = "API Key Required"

/**
 * Notification message to show about Comment generation process is running
 */
fun generatingComments() = "Generating comments"

/**
 * Error notification message to alert user in case no comments added to the file or we are unable to write
 * comments in the file due to some issue.
 *
 */
fun unableToGenerateComments() = "Unable to add comments"


/**
 * Error message to alert user that no supported file found or option not selected on the actionable item.
 *
 */
fun noFileFoundToAddComment() = "No file found to add comment"


/**
 * Message to inform user that selected action is selected on the directory.
 *
 */
fun commentGenerationForDirectoryIsNotSupported() = "Comment generation for directory is not supported"

/**
 * Title to show in the network connectivity dialog to inform user about the network error.
 */
fun noInternetConnection() = "No internet connection"

/**
 *      message to show in the network connectivity dialog to inform user about the network error.
 */
fun pleaseConnectYourDeviceToInternetToGenerateComments() =
    "Please connect your device to internet to generate comments"
