// Stand-in for the IDE's Caret: an offset in the file's text.
package com.intellij.openapi.editor;

public class Caret {
    private final int offset;

    public Caret(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
