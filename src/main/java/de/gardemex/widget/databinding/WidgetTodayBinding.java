/*
 * Gives the widget layout's views typed fields: a header, a task text, a "more" text and a footer,
 * plus the root layout. Inflation and binding follow the same path as the settings screen binding,
 * with lookups in a fixed order and a NullPointerException naming the first missing id.
 */
package de.gardemex.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.gardemex.widget.R;

public final class WidgetTodayBinding implements ViewBinding {
    public final TextView widgetFooter;
    public final TextView widgetHeader;
    public final TextView widgetMore;
    public final LinearLayout widgetRoot;
    /**
     * This is the same object as widgetRoot, because bind passes one LinearLayout for both
     * constructor parameters.
     */
    private final LinearLayout rootView;
    public final TextView widgetTasks;

    private WidgetTodayBinding(LinearLayout rootView, TextView widgetFooter, TextView widgetHeader, TextView widgetMore, LinearLayout widgetRoot, TextView widgetTasks) {
        this.rootView = rootView;
        this.widgetFooter = widgetFooter;
        this.widgetHeader = widgetHeader;
        this.widgetMore = widgetMore;
        this.widgetRoot = widgetRoot;
        this.widgetTasks = widgetTasks;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static WidgetTodayBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static WidgetTodayBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.widget_today, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static WidgetTodayBinding bind(View view) {
        // Tracks the id being looked up so a missing view can be reported by name.
        int missingId = R.id.widget_footer;
        TextView widgetFooter = (TextView) ViewBindings.findChildViewById(view, R.id.widget_footer);
        if (widgetFooter != null) {
            missingId = R.id.widget_header;
            TextView widgetHeader = (TextView) ViewBindings.findChildViewById(view, R.id.widget_header);
            if (widgetHeader != null) {
                missingId = R.id.widget_more;
                TextView widgetMore = (TextView) ViewBindings.findChildViewById(view, R.id.widget_more);
                if (widgetMore != null) {
                    // The root is cast instead of looked up, because findChildViewById searches
                    // only the root's descendants and would never find the root's own id. If the
                    // inflated root is not a LinearLayout, this cast throws.
                    LinearLayout widgetRoot = (LinearLayout) view;
                    missingId = R.id.widget_tasks;
                    TextView widgetTasks = (TextView) ViewBindings.findChildViewById(view, R.id.widget_tasks);
                    if (widgetTasks != null) {
                        return new WidgetTodayBinding(widgetRoot, widgetFooter, widgetHeader, widgetMore, widgetRoot, widgetTasks);
                    }
                }
            }
        }
        // missingId names the last id that was attempted, so if widget_tasks alone is absent, the
        // message names widget_tasks.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
