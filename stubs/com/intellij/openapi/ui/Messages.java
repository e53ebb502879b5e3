// Stand-in for the IDE's Messages: asks the user in a Swing input dialog, or on one line of standard input
// where there is no display. Returns null when cancelled.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The project argument is ignored, so the dialog gets no parent window, whereas the IDE's Messages
 * uses the project to choose the dialog's parent.
 */
public final class Messages {
    private Messages() {
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static String showInputDialog(Project project, String message, String title, Icon icon) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println(title + ": " + message);
            try {
                return new BufferedReader(new InputStreamReader(System.in)).readLine();
            } catch (IOException e) {
                return null;
            }
        }
        AtomicReference<String> answer = new AtomicReference<>();
        Runnable ask = () -> answer.set((String) JOptionPane.showInputDialog(
                null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, null));
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                ask.run();
            } else {
                SwingUtilities.invokeAndWait(ask);
            }
        } catch (Exception e) {
            return null;
        }
        return answer.get();
    }
}
