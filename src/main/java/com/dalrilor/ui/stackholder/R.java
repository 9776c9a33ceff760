package com.dalrilor.ui.stackholder;

public final class R {

    public static final class string {
        public static final int app_name = 2131296352;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427448;
        public static final int AppTheme = 2131427368;
    }
}
