package com.cd.comment_generator.presentation

import com.cd.comment_generator.presentation.settings.PluginSettings
import com.cd.comment_generator.presentation.utils.FunctionHelper
import com.cd.comment_generator.presentation.utils.apiKeyRequired
import com.cd.comment_generator.presentation.utils.enterApiKeyForCommentGeneration
import com.cd.comment_generator.presentation.utils.generatingComments
import com.cd.comment_generator.presentation.utils.noFileFoundToAddComment
import com.cd.comment_generator.presentation.utils.noInternetConnection
import com.cd.comment_generator.presentation.utils.pleaseConnectYourDeviceToInternetToGenerateComments
import com.cd.comment_generator.presentation.utils.unableToGenerateComments
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.Messages

/**
 * `CommentGeneratorProjectViewAction` is a subclass class which extends [AnAction] class, responsible for
 * handle actions within the project view context menu. It adds the right click option to generate
 * comments for the selected file or directory.
 */
class CommentGeneratorProjectViewAction : AnAction() {

    /**
     * Action performed when user selects comment generator option on any selected file/directory,
     * generates comments for the selected file/directory.
     *
     * @param event Event type for [AnActionEvent], represents any action.
     */
    override fun actionPerformed(event: AnActionEvent) {
        // Per `update`, this may be a directory that contains eligible files, not just a single
        // file.
        val selectedFile = FunctionHelper.getVirtualFile(event)
        val project = event.project

        // Both are required; with no project the action ends without any message.
        if (project != null && selectedFile != null) {
            var apiKey = PluginSettings.getInstance().state.apiKey
            // The saved key is reused; the user is prompted only while none is stored.
            if (apiKey.isNullOrBlank()) {
                // Null on cancel; the blank checks below treat that like empty input.
                apiKey = Messages.showInputDialog(
                    project,
                    enterApiKeyForCommentGeneration(),
                    apiKeyRequired(),
                    Messages.getQuestionIcon()
                )
                // Only a non-blank entry is saved, so cancelling prompts again next time.
                if (!apiKey.isNullOrBlank()) {
                    PluginSettings.getInstance().state.apiKey = apiKey
                }
            }

            // Without a key nothing runs and no notification is shown.
            if (!apiKey.isNullOrBlank()) {
                ProgressManager.getInstance().run(object : Task.Backgroundable(
                    event.project,
                    generatingComments(),
                ) {
                    override fun run(indicator: ProgressIndicator) {
                        // No step count is known, so progress is shown as indeterminate.
                        indicator.isIndeterminate = true
                        // Offline runs stop here with a notification before any generation starts.
                        if (FunctionHelper.isNetworkConnected()) {
                            // `generateComment` reads the PSI from a background thread, which
                            // requires a read action.
                            ApplicationManager.getApplication().runReadAction {
                                CommentGenerator(project, apiKey).generateComment(selectedFile)
                            }
                        } else {
                            // Called from the background task, hence the EDT helper.
                            FunctionHelper.showNotificationOnEDT(
                                project,
                                noInternetConnection(),
                                pleaseConnectYourDeviceToInternetToGenerateComments()
                            )
                        }
                    }
                })
            }
        } else if (project != null) {
            // Reached when a project exists but no file or directory is selected.
            FunctionHelper.showNotificationOnEDT(project, unableToGenerateComments(), noFileFoundToAddComment())
        }
    }

    /**
     * Lets `update` inspect the selection off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    /**
     * Updates the state of comment generation code option when user right click on selected file/folder.
     * This method is responsible to display comment generation option on right click menu only for eligible
     * files. For other files, the option remains hidden and disabled.
     *
     * @param event Event type for [AnActionEvent], represents any action.
     */
    override fun update(event: AnActionEvent) {
        val selectedFile = FunctionHelper.getVirtualFile(event)

        // Enable the action only if the selected file contains eligible files.
        event.presentation.isEnabledAndVisible = event.project != null && selectedFile != null && FunctionHelper.containsEligibleFiles(selectedFile)
    }

    /**
     * The group id must match the registered "Comment Generation" group, which the editor action
     * also uses.
     */
    companion object {
        /**
         * This notification group manager is instantiated to show custom notifications to user.
         */
        val commentGenerationNotificationGroup: NotificationGroup = NotificationGroupManager.getInstance()
            .getNotificationGroup("Comment Generation")

        /**
         * This class-level logger is initialized using `CommentGeneratorProjectViewAction::class.java`.
         * The logger is configured specifically for the `CommentGeneratorProjectViewAction` class.
         */
        val pluginLogger: Logger = Logger.getInstance(CommentGeneratorProjectViewAction::class.java)
    }
}
