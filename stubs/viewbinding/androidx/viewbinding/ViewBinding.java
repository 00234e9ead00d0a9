// Stand-in for androidx.viewbinding, which no registry here serves: the one member that the
// project's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

/** A typed holder of one layout's views. */
public interface ViewBinding {
    /** The root view of the bound layout. */
    View getRoot();
}
