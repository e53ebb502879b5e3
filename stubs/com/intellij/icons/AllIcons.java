// Stand-in for the IDE's AllIcons: the one icon the plugin uses, blank.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
    public static final class Ide {
        public static final Icon External_link_arrow = new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB));
    }
}
