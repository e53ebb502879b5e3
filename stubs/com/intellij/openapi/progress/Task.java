// Stand-in for the IDE's Task: kotlin-compiler's copy lacks the Backgroundable(Project, String) constructor that
// the actions call. The core's ProgressManager runs it; callbacks run on the calling thread (WT).
package com.intellij.openapi.progress;

import com.intellij.openapi.application.EdtReplacementThread;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

/**
 * Callbacks run on the worker thread instead of the EDT, which the IDE's Task uses by default.
 * isHeadless always returns true, whereas the IDE's Task checks the application's mode.
 */
public abstract class Task implements Progressive, TaskInfo {
    private final Project project;
    private final String title;

    Task(Project project, String title) {
        this.project = project;
        this.title = title;
    }

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        Logger.getInstance(Task.class).error(error);
    }

    public void onFinished() {
    }

    public EdtReplacementThread whereToRunCallbacks() {
        return EdtReplacementThread.WT;
    }

    public final Project getProject() {
        return project;
    }

    public final JComponent getParentComponent() {
        return null;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCancelText() {
        return null;
    }

    public boolean isHeadless() {
        return true;
    }

    public final boolean isCancellable() {
        return false;
    }

    public abstract boolean isModal();

    public final Backgroundable asBackgroundable() {
        return (Backgroundable) this;
    }

    public abstract static class Backgroundable extends Task implements PerformInBackgroundOption {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }

        @Override
        public boolean shouldStartInBackground() {
            return true;
        }

        @Override
        public final boolean isModal() {
            return false;
        }

        public boolean isConditionalModal() {
            return false;
        }
    }
}
