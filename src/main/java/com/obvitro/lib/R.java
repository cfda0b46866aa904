package com.obvitro.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static int ic_action_search=0x7f020104;
        public static int ic_launcher=0x7f020105;
    }
    public static final class string {
        public static int app_name=0x7f0b0026;
    }
    public static final class style {
        public static int AppTheme=0x7f0c0086;
    }
}
