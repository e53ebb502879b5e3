package com.cd.comment_generator.presentation.utils

import com.cd.comment_generator.presentation.CommentGeneratorProjectViewAction
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.kotlin.idea.KotlinFileType
import java.net.NetworkInterface

/**
 * Helper functions for the comment generation actions.
 */
object FunctionHelper {

    /**
     * Retrieves the virtual file associated with the action event.
     *
     * @return The selected [VirtualFile], or `null` if none is available.
     */
    fun getVirtualFile(event: AnActionEvent): VirtualFile? =
        event.getData(CommonDataKeys.VIRTUAL_FILE)

    /**
     * Checks if the virtual file is an eligible file for comment generation.
     * The function returns `true` if the virtual file is either a Java or Kotlin file.
     *
     * @return `true` if the virtual file is a Java or Kotlin file, `false` otherwise.
     */
    fun containsEligibleFiles(file: VirtualFile): Boolean {
        // Depends only on the file type the IDE assigned; every other type returns false.
        return isJavaFile(file) || isKotlinFile(file)
    }

    /**
     * Checks if the virtual file is a Java file.
     *
     * @return `true` if the virtual file is a Java file, `false` otherwise.
     */
    fun isJavaFile(file: VirtualFile): Boolean {
        return file.fileType == JavaFileType.INSTANCE
    }

    /**
     * Checks if the virtual file is a Kotlin file.
     *
     * @return `true` if the virtual file is a Kotlin file, `false` otherwise.
     */
    fun isKotlinFile(file: VirtualFile): Boolean {
        return file.fileType == KotlinFileType.INSTANCE
    }

    /**
     * Displays a notification on the Event Dispatch Thread (EDT).
     *
     * This ensures that notifications are delivered to the user on the correct
     * thread for UI updates in IntelliJ IDEA.
     *
     * @param title The title text to be displayed in the notification.
     * @param content The main message content of the notification.
     * @param notificationType The type of the notification (ERROR, WARNING, or INFORMATION).
     */
    fun showNotificationOnEDT(
        project: Project, title: String, content: String,
        notificationType: NotificationType = NotificationType.ERROR
    ) {
        // Queues the work on the EDT and returns at once, so it can be called from background
        // threads. The notification appears later.
        ApplicationManager.getApplication().invokeLater {
            // Ensure the notification is shown on the main thread (EDT)
            showNotification(project, title, content, notificationType)
        }
    }

    /**
     * Creates and displays a notification using the provided parameters.
     *
     * @param project The current project in which the notification will be displayed.
     * @param title The title of the notification.
     * @param content The content of the notification.
     * @param notificationType The type of the notification (ERROR, WARNING, or INFORMATION).
     */
    private fun showNotification(
        project: Project,
        title: String,
        content: String,
        notificationType: NotificationType = NotificationType.ERROR
    ) {
        // All notifications go through the single group kept on the action's companion.
        CommentGeneratorProjectViewAction.commentGenerationNotificationGroup
            .createNotification(title, content, notificationType)
            .notify(project)
    }

    /**
     * Checks if the device has an active internet connection.
     *
     * This function iterates through all available network interfaces to determine
     * if at least one active, non-loopback network interface is connected.
     *
     * @return `true` if the device is connected to a network, `false` otherwise.
     */
    fun isNetworkConnected(): Boolean {
        return try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                // Any interface that is up and not loopback counts. This shows that a network link
                // exists, not that a remote service can be reached.
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    return true
                }
            }
            // Reached when there are no interfaces, or when all of them are down or loopback.
            false
        } catch (exception: Exception) {
            // Log the error using the plugin logger with a clear message
            CommentGeneratorProjectViewAction.pluginLogger.error("Error while checking network connection with message:- ${exception.message}")
            // An error reports "connected", so a failed check never stops generation. The failure
            // is only logged.
            true // Assume connected in case of error
        }
    }
}
