/*
 * Stand-in for the arcsoft note engine's RectifiedBitmap (outside native code, not served): the
 * size of the image that NoteEngineLibrary.reviseImageWithPoint returned as pixel bytes.
 */
package com.arcsoft.noteengine;

public class RectifiedBitmap {
    int width;
    int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
