// Stand-in for the IDE's Presentation: whether an action shows in its menu.
package com.intellij.openapi.actionSystem;

public class Presentation {
    private boolean enabledAndVisible = true;

    public boolean isEnabledAndVisible() {
        return enabledAndVisible;
    }

    public void setEnabledAndVisible(boolean enabledAndVisible) {
        this.enabledAndVisible = enabledAndVisible;
    }
}
