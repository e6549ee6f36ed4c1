/*
 * Holds one positioned text item: the dit and content strings, left x, bottom y, size and
 * scaleSize. The copy constructor copies these field by field.
 */
package com.evrovan.photo_online.bean;

public class PicCoordItem {
    public String dit;
    public String content;
    public int leftX;
    public int bottomY;
    public int size;
    public int scaleSize;

    public PicCoordItem(){

    }

    public PicCoordItem(PicCoordItem picCoordItem) {
        // A null source does not throw. It leaves the strings null and the ints zero.
        if (picCoordItem == null) {
            return;
        }
        this.dit = picCoordItem.dit;
        this.content = picCoordItem.content;
        this.leftX = picCoordItem.leftX;
        this.bottomY = picCoordItem.bottomY;
        this.size = picCoordItem.size;
        this.scaleSize = picCoordItem.scaleSize;
    }
}
