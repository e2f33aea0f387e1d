package com.elnora.update;

public final class R {
    public static final class drawable {
        public static final int bg_app_update = 2130837608;
    }

    public static final class id {
        public static final int centerLine = 2131820769;
        public static final int updateLayout1 = 2131820761;
        public static final int updateLayout2 = 2131820763;
        public static final int updateLayout3 = 2131820765;
        public static final int updateLayout4 = 2131820767;
        public static final int updateText1 = 2131820762;
        public static final int updateText2 = 2131820764;
        public static final int updateText3 = 2131820766;
        public static final int updateText4 = 2131820768;
    }

    public static final class layout {
        public static final int bugly_update_dialog = 2130968626;
    }

    public static final class string {
        public static final int app_name = 2131296537;
    }

    public static final class style {
        public static final int UpdateAppActivityDialogStyle = 2131624247;
    }
}
