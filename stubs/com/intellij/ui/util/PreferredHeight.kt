// Stand-in for the IDE's com.intellij.ui.util.preferredHeight: a component's preferred height.
package com.intellij.ui.util

import javax.swing.JComponent

val JComponent.preferredHeight: Int
    get() = preferredSize.height
