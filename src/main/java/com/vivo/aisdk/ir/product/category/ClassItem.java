package com.vivo.aisdk.ir.product.category;

/** A class id and its type (0 both sources, 2 products only, 4 products and online...). */
public final class ClassItem {
    private final int id;
    private final int type;

    public ClassItem(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
