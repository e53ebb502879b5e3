/*
 * Adds an editor action that generates comments for the function under the caret. On each
 * invocation it reads the API key from PluginSettings, asking the user for one if none is stored.
 * It then checks the network in a background task and, inside a read action, finds the method or
 * function that encloses the caret. That element goes to CommentGenerator. update() uses the same
 * file lookup as actionPerformed, and together with containsEligibleFiles it decides whether the
 * action is shown at all.
 */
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
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtFunction

/**
 * The `CommentGeneratorEditorViewAction` is a subclass class which extends [AnAction] and implements
 * functionality to generate AI based comments for block of codes on editor view.
 * It updates the plugin UI based on selected file from editor view.
 */
class CommentGeneratorEditorViewAction : AnAction() {

    /**
     * Called when the editor view action is performed, typically triggered by a user interaction [AnActionEvent].
     * Retrieves the selected file, checks for API Key, generates comments for the selected function.
     */
    override fun actionPerformed(event: AnActionEvent) {
        // If this lookup yields null, the elvis branch at the end of the method runs instead of
        // the comment flow.
        val selectedFile = FunctionHelper.getVirtualFile(event)
        selectedFile?.let { file ->

            val project = event.project

            // The key prompt and the notifications all need a project, so nothing happens without
            // one.
            project?.let {
                // The stored key is checked first; a null or blank value triggers the prompt
                // below.
                var apiKey = PluginSettings.getInstance().state.apiKey

                if (apiKey.isNullOrBlank()) {
                    // showInputDialog returns null when the user cancels. In that case, or when
                    // the input is blank, nothing is saved and no task starts.
                    apiKey = Messages.showInputDialog(
                        project,
                        enterApiKeyForCommentGeneration(),
                        apiKeyRequired(),
                        Messages.getQuestionIcon()
                    )
                    if (!apiKey.isNullOrBlank()) {
                        PluginSettings.getInstance().state.apiKey = apiKey
                    }
                }

                if (!apiKey.isNullOrBlank()) {

                    // The task runs on a background thread, so the network check and generation do
                    // not block the UI thread.
                    ProgressManager.getInstance().run(object : Task.Backgroundable(
                        event.project,
                        generatingComments(),
                    ) {
                        override fun run(indicator: ProgressIndicator) {
                            // Indeterminate because the code has no count of steps to report.
                            indicator.isIndeterminate = true
                            // Connectivity is checked before any PSI is read; when offline, the
                            // user gets a notification instead.
                            if (FunctionHelper.isNetworkConnected()) {
                                // A read action is required to read the PSI tree and the editor's
                                // caret from this background thread.
                                ApplicationManager.getApplication().runReadAction {
                                    // A missing PSI file, editor or element at the caret ends the
                                    // read action silently, with no notification.
                                    val psiFile = event.getData(CommonDataKeys.PSI_FILE) ?: return@runReadAction
                                    val editor = event.getData(CommonDataKeys.EDITOR) ?: return@runReadAction

                                    val caretOffset = editor.caretModel.currentCaret.offset

                                    val elementAtCaret = psiFile.findElementAt(caretOffset) ?: return@runReadAction

                                    // Passing strict = false lets the element itself match, so
                                    // both lookups climb to the nearest enclosing declaration.
                                    val javaFunction = PsiTreeUtil.getParentOfType(elementAtCaret, PsiMethod::class.java, false)
                                    val kotlinFunction = PsiTreeUtil.getParentOfType(elementAtCaret, KtFunction::class.java, false)

                                    // If both lookups match, the Java method takes precedence and
                                    // only one comment request is made.
                                    if (javaFunction != null) {
                                        // A new CommentGenerator is built for each request, using
                                        // the key just validated or entered.
                                        CommentGenerator(project, apiKey).generateCommentForJavaFunction(javaFunction)
                                    } else if (kotlinFunction != null) {
                                        CommentGenerator(project, apiKey).generateCommentForKotlinFunction(kotlinFunction)
                                    }
                                }
                                } else {
                                    // This branch runs on the background thread, hence the helper
                                    // that shows the notification on the EDT.
                                    FunctionHelper.showNotificationOnEDT(
                                        project,
                                        noInternetConnection(),
                                        pleaseConnectYourDeviceToInternetToGenerateComments()
                                    )
                                }
                            }
                        })
                        }
            }
        } ?: run {
            // The notification needs a project, so it appears only when one exists.
            event.project?.let { project ->
                FunctionHelper.showNotificationOnEDT(
                    project,
                    unableToGenerateComments(),
                    noFileFoundToAddComment()
                )
            }
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // BGT makes update() run off the UI thread, so update() must not touch Swing components.
        return ActionUpdateThread.BGT
    }

    /**
     * Update the action's state based on the selected file and it's enabled/visible state
     *
     * @param event The action event triggered by the user.
     */
    override fun update(event: AnActionEvent) {
        val selectedFile = FunctionHelper.getVirtualFile(event)

        // The action is hidden and disabled unless there is a project and the selected file passes
        // containsEligibleFiles.
        event.presentation.isEnabledAndVisible = event.project != null && selectedFile != null && FunctionHelper.containsEligibleFiles(selectedFile)
    }

    /**
     * The group is looked up by its "Comment Generation" id when the companion object is first
     * used.
     */
    companion object {
        /**
         * This notification group manager is instantiated to show custom notifications to user.
         */
        val commentGenerationNotificationGroup: NotificationGroup = NotificationGroupManager.getInstance()
            .getNotificationGroup("Comment Generation")

        /**
         * This class-level logger is initialized using `CommentGeneratorEditorViewAction::class.java`.
         * The logger is configured specifically for the `CommentGeneratorEditorViewAction` class.
         */
        val pluginLogger: Logger = Logger.getInstance(CommentGeneratorEditorViewAction::class.java)
    }
}
