// Stand-in for the IDE's JBColor: the one colour the plugin uses.
package com.intellij.ui;

import java.awt.Color;

public final class JBColor {
    public static final Color BLUE = Color.BLUE;

    private JBColor() {
    }
}
