/*
 * Stand-in for the arcsoft note engine's DetectRegion (outside native code, not served): the four
 * corners of a detected document, in pixels of the image it was found in.
 */
package com.arcsoft.noteengine;

public class DetectRegion {
    private int leftTopX;
    private int leftTopY;
    private int leftBottomX;
    private int leftBottomY;
    private int rightBottomX;
    private int rightBottomY;
    private int rightTopX;
    private int rightTopY;

    public int getLeftTopX() {
        return leftTopX;
    }

    public void setLeftTopX(int x) {
        leftTopX = x;
    }

    public int getLeftTopY() {
        return leftTopY;
    }

    public void setLeftTopY(int y) {
        leftTopY = y;
    }

    public int getLeftBottomX() {
        return leftBottomX;
    }

    public void setLeftBottomX(int x) {
        leftBottomX = x;
    }

    public int getLeftBottomY() {
        return leftBottomY;
    }

    public void setLeftBottomY(int y) {
        leftBottomY = y;
    }

    public int getRightBottomX() {
        return rightBottomX;
    }

    public void setRightBottomX(int x) {
        rightBottomX = x;
    }

    public int getRightBottomY() {
        return rightBottomY;
    }

    public void setRightBottomY(int y) {
        rightBottomY = y;
    }

    public int getRightTopX() {
        return rightTopX;
    }

    public void setRightTopX(int x) {
        rightTopX = x;
    }

    public int getRightTopY() {
        return rightTopY;
    }

    public void setRightTopY(int y) {
        rightTopY = y;
    }
}
