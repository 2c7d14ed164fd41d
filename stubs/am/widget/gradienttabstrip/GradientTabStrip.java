// Plain stand-in for the GradientTabStrip widget: only the adapter interface the tree implements.
package am.widget.gradienttabstrip;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class GradientTabStrip {
    /** Tab adapter: a normal icon, a selected icon, whether to show a badge, the badge text. */
    public interface a_2 {
        Drawable a(int position, Context context);

        Drawable b(int position, Context context);

        boolean a(int position);

        String b(int position);
    }
}
