// Replacement for androidx.viewbinding's ViewBinding (not served here): a generated binding's root.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
