/*
 * Binds the settings screen's inflated layout to typed fields so callers can reach its login form,
 * logged-in section, widget style radios and spinners without repeated id lookups. Callers either
 * inflate the layout through inflate, which hands the new view tree to bind, or pass an already
 * inflated tree straight to bind. bind resolves every child view in a fixed order and builds the
 * instance only when all of them exist. Otherwise it throws with the name of the first id it could
 * not find. Once built, the instance holds the views and never changes.
 */
package de.gardemex.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.gardemex.widget.R;

/**
 * Every public field is final and set once by the private constructor, so an instance exists only
 * after bind has found all sixteen child views.
 */
public final class ActivityMainBinding implements ViewBinding {
    public final Button btnLogin;
    public final Button btnLogout;
    public final EditText editEmail;
    public final EditText editOrigin;
    public final EditText editPassword;
    public final LinearLayout loggedInGroup;
    public final LinearLayout loginGroup;
    public final RadioButton radioStyleSemi;
    public final RadioButton radioStyleTheme;
    public final RadioButton radioStyleTransparent;
    public final RadioGroup radioWidgetStyle;
    /**
     * The layout's root, kept private and exposed through getRoot; bind casts the view it receives
     * to ScrollView, so a root of any other type fails there.
     */
    private final ScrollView rootView;
    public final Spinner spinnerWidgetAccent;
    public final Spinner spinnerWidgetMode;
    public final TextView txtLoggedIn;
    public final TextView txtOriginInfo;
    public final TextView txtStatus;

    /**
     * Private so that bind, after its null checks, is the only path that creates an instance; the
     * arguments arrive in the same order as the fields are assigned.
     */
    private ActivityMainBinding(ScrollView rootView, Button btnLogin, Button btnLogout, EditText editEmail, EditText editOrigin, EditText editPassword, LinearLayout loggedInGroup, LinearLayout loginGroup, RadioButton radioStyleSemi, RadioButton radioStyleTheme, RadioButton radioStyleTransparent, RadioGroup radioWidgetStyle, Spinner spinnerWidgetAccent, Spinner spinnerWidgetMode, TextView txtLoggedIn, TextView txtOriginInfo, TextView txtStatus) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.btnLogout = btnLogout;
        this.editEmail = editEmail;
        this.editOrigin = editOrigin;
        this.editPassword = editPassword;
        this.loggedInGroup = loggedInGroup;
        this.loginGroup = loginGroup;
        this.radioStyleSemi = radioStyleSemi;
        this.radioStyleTheme = radioStyleTheme;
        this.radioStyleTransparent = radioStyleTransparent;
        this.radioWidgetStyle = radioWidgetStyle;
        this.spinnerWidgetAccent = spinnerWidgetAccent;
        this.spinnerWidgetMode = spinnerWidgetMode;
        this.txtLoggedIn = txtLoggedIn;
        this.txtOriginInfo = txtOriginInfo;
        this.txtStatus = txtStatus;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and the caller must
     * attach it, for example through setContentView.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * When attachToParent is true, viewGroup must not be null, because addView is then called on
     * it. A null parent with attachToParent false is the case the one-argument overload uses.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The view is inflated with attachToRoot false and added by hand afterwards, because
        // inflating with attachToRoot true would return the parent rather than the layout's own
        // root, and bind needs that root.
        View root = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * bind looks up each id among the view's descendants through ViewBindings.findChildViewById
     * and nests one null check per view. A view that is found but has the wrong type fails its
     * cast with a ClassCastException rather than reaching the missing-view error.
     */
    public static ActivityMainBinding bind(View view) {
        // Tracks the id being looked up so a missing view can be reported by name.
        int missingId = R.id.btn_login;
        Button btnLogin = (Button) ViewBindings.findChildViewById(view, R.id.btn_login);
        if (btnLogin != null) {
            missingId = R.id.btn_logout;
            Button btnLogout = (Button) ViewBindings.findChildViewById(view, R.id.btn_logout);
            if (btnLogout != null) {
                missingId = R.id.edit_email;
                EditText editEmail = (EditText) ViewBindings.findChildViewById(view, R.id.edit_email);
                if (editEmail != null) {
                    missingId = R.id.edit_origin;
                    EditText editOrigin = (EditText) ViewBindings.findChildViewById(view, R.id.edit_origin);
                    if (editOrigin != null) {
                        missingId = R.id.edit_password;
                        EditText editPassword = (EditText) ViewBindings.findChildViewById(view, R.id.edit_password);
                        if (editPassword != null) {
                            missingId = R.id.logged_in_group;
                            LinearLayout loggedInGroup = (LinearLayout) ViewBindings.findChildViewById(view, R.id.logged_in_group);
                            if (loggedInGroup != null) {
                                missingId = R.id.login_group;
                                LinearLayout loginGroup = (LinearLayout) ViewBindings.findChildViewById(view, R.id.login_group);
                                if (loginGroup != null) {
                                    missingId = R.id.radio_style_semi;
                                    RadioButton radioStyleSemi = (RadioButton) ViewBindings.findChildViewById(view, R.id.radio_style_semi);
                                    if (radioStyleSemi != null) {
                                        missingId = R.id.radio_style_theme;
                                        RadioButton radioStyleTheme = (RadioButton) ViewBindings.findChildViewById(view, R.id.radio_style_theme);
                                        if (radioStyleTheme != null) {
                                            missingId = R.id.radio_style_transparent;
                                            RadioButton radioStyleTransparent = (RadioButton) ViewBindings.findChildViewById(view, R.id.radio_style_transparent);
                                            if (radioStyleTransparent != null) {
                                                missingId = R.id.radio_widget_style;
                                                RadioGroup radioWidgetStyle = (RadioGroup) ViewBindings.findChildViewById(view, R.id.radio_widget_style);
                                                if (radioWidgetStyle != null) {
                                                    missingId = R.id.spinner_widget_accent;
                                                    Spinner spinnerWidgetAccent = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_widget_accent);
                                                    if (spinnerWidgetAccent != null) {
                                                        missingId = R.id.spinner_widget_mode;
                                                        Spinner spinnerWidgetMode = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_widget_mode);
                                                        if (spinnerWidgetMode != null) {
                                                            missingId = R.id.txt_logged_in;
                                                            TextView txtLoggedIn = (TextView) ViewBindings.findChildViewById(view, R.id.txt_logged_in);
                                                            if (txtLoggedIn != null) {
                                                                missingId = R.id.txt_origin_info;
                                                                TextView txtOriginInfo = (TextView) ViewBindings.findChildViewById(view, R.id.txt_origin_info);
                                                                if (txtOriginInfo != null) {
                                                                    missingId = R.id.txt_status;
                                                                    TextView txtStatus = (TextView) ViewBindings.findChildViewById(view, R.id.txt_status);
                                                                    if (txtStatus != null) {
                                                                        // This is reached only when all sixteen lookups
                                                                        // returned non-null. The root itself is not looked
                                                                        // up; the incoming view is cast directly.
                                                                        return new ActivityMainBinding((ScrollView) view, btnLogin, btnLogout, editEmail, editOrigin, editPassword, loggedInGroup, loginGroup, radioStyleSemi, radioStyleTheme, radioStyleTransparent, radioWidgetStyle, spinnerWidgetAccent, spinnerWidgetMode, txtLoggedIn, txtOriginInfo, txtStatus);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resources.getResourceName gives the package-qualified entry name. If btn_login is found
        // but btn_logout is not, missingId still holds btn_logout, so the message ends in the app
        // package followed by ":id/btn_logout". An id whose name cannot be resolved makes
        // getResourceName throw instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
