// Stand-in for the IDE's JBPanel: a plain Swing panel.
package com.intellij.ui.components;

import javax.swing.JPanel;

@SuppressWarnings("rawtypes")
public class JBPanel<T extends JBPanel> extends JPanel {
}
