/*
 * Stand-in for the vendor framework's on/off switch widget (android.widget.BbkMoveBoolButton,
 * not in the SDK): a working Switch whose change listener gets the vendor's name.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BbkMoveBoolButton extends Switch {

    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null
                : (button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}
