package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {
        public static int cardBackgroundColor = 2130968724;
        public static int cardCornerRadius = 2130968725;
        public static int cardElevation = 2130968726;
        public static int cardMaxElevation = 2130968728;
        public static int cardPreventCornerOverlap = 2130968729;
        public static int cardUseCompatPadding = 2130968730;
        public static int cardViewStyle = 2130968731;
        public static int contentPadding = 2130968874;
        public static int contentPaddingBottom = 2130968875;
        public static int contentPaddingLeft = 2130968877;
        public static int contentPaddingRight = 2130968878;
        public static int contentPaddingTop = 2130968880;

        private attr() {
        }
    }

    public static final class color {
        public static int cardview_dark_background = 2131099698;
        public static int cardview_light_background = 2131099699;
        public static int cardview_shadow_end_color = 2131099700;
        public static int cardview_shadow_start_color = 2131099701;

        private color() {
        }
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165268;
        public static int cardview_default_elevation = 2131165269;
        public static int cardview_default_radius = 2131165270;

        private dimen() {
        }
    }

    public static final class style {
        public static int Base_CardView = 2131886096;
        public static int CardView = 2131886367;
        public static int CardView_Dark = 2131886368;
        public static int CardView_Light = 2131886369;

        private style() {
        }
    }

    public static final class styleable {
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
        public static int[] CardView = {16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop};

        private styleable() {
        }
    }
}
