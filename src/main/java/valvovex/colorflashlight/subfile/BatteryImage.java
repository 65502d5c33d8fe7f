/*
 * An image view that adds nothing to its base; the two-argument constructor lets layouts inflate
 * it from XML.
 */
package valvovex.colorflashlight.subfile;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The main screen's battery level image.
 */
public class BatteryImage extends AppCompatImageView {
    public BatteryImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
