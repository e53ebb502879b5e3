// Stand-in for the IDE's Editor: only its caret model, which the host places.
package com.intellij.openapi.editor;

public class Editor {
    private final CaretModel caretModel;

    public Editor(int caretOffset) {
        caretModel = new CaretModel(new Caret(caretOffset));
    }

    public CaretModel getCaretModel() {
        return caretModel;
    }
}
