package com.seltevel.inappbrowser;

public final class R {
    private R() {}

    public static final class anim {
        public static int slide_in_anim = 0x7f01001c;
        public static int slide_out_anim = 0x7f01001d;

        private anim() {}
    }

    public static final class color {
        public static int black = 0x7f0500b1;
        public static int blue = 0x7f0500b2;
        public static int purple_200 = 0x7f0500f9;
        public static int purple_500 = 0x7f0500fa;
        public static int purple_700 = 0x7f0500fb;
        public static int teal_200 = 0x7f050109;
        public static int teal_700 = 0x7f05010a;
        public static int white = 0x7f05010d;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0700d9;
        public static int ic_launcher_foreground = 0x7f0700da;

        private drawable() {}
    }

    public static final class id {

        public static int BrowserCloseButton = 0x7f090001;

        public static int BrowserHeader = 0x7f090002;

        public static int BrowserHeaderBack = 0x7f090003;

        public static int BrowserHeaderImage = 0x7f090004;

        public static int BrowserSubviewCloseButton = 0x7f090005;

        public static int BrowserSubviewWebView = 0x7f090006;

        public static int BrowserWebView = 0x7f090007;

        public static int ClickBlockOverlay = 0x7f090009;

        private id() {}
    }

    public static final class layout {

        public static int browser_layout_phone = 0x7f0c0047;

        public static int browser_layout_tablet = 0x7f0c0048;

        public static int browser_subview = 0x7f0c0049;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0005;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f100024;

        private string() {}
    }

    public static final class style {
        public static int Theme_Transparent = 0x7f110132;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130002;

        private xml() {}
    }
}
