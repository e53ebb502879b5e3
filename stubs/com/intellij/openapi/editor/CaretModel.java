// Stand-in for the IDE's CaretModel: holds the editor's one caret.
package com.intellij.openapi.editor;

public class CaretModel {
    private final Caret currentCaret;

    public CaretModel(Caret currentCaret) {
        this.currentCaret = currentCaret;
    }

    public Caret getCurrentCaret() {
        return currentCaret;
    }
}
