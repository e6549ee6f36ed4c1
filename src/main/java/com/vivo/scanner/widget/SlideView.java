package com.vivo.scanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The take-photo button: it shows the current mode's icon, slid in from the side of the mode left.
 */
public class SlideView extends ImageView {
    private final ArrayList<Integer> icons = new ArrayList<>();
    private int alphaItem;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The mode icons, by mode index. */
    public void setImageResource(ArrayList<Integer> modeIcons) {
        icons.clear();
        icons.addAll(modeIcons);
    }

    /** This icon's mode takes no photo by the button, so it is shown faded. */
    public void setAlphaItem(int iconRes) {
        alphaItem = iconRes;
    }

    /** from is -1 on the first selection, which shows the icon without sliding. */
    public void switchMode(int from, int to) {
        if (to < 0 || to >= icons.size()) {
            return;
        }
        int icon = icons.get(to);
        setImageResource(icon);
        setAlpha(icon == alphaItem ? 0.3f : 1f);
        if (from >= 0 && from != to) {
            setTranslationX(from < to ? getWidth() : -getWidth());
            animate().translationX(0).setDuration(200);
        }
    }
}
