package com.galrebex.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034842;
        public static int purple_500 = 2131034843;
        public static int purple_700 = 2131034844;
        public static int teal_200 = 2131034857;
        public static int teal_700 = 2131034858;
        public static int white = 2131034861;

        private color() {
        }
    }

    public static final class drawable {
        public static int circular_progress = 2131165314;
        public static int ic_launcher_background = 2131165330;
        public static int ic_launcher_foreground = 2131165331;
        public static int ic_logo = 2131165332;
        public static int splash_bg = 2131165414;

        private drawable() {
        }
    }

    public static final class font {
        public static int iransans = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int logo = 2131296496;
        public static int splashRoot = 2131296663;
        public static int swipeRefresh = 2131296685;
        public static int webView = 2131296747;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int activity_splash = 2131492893;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_monochrome = 2131623939;
        public static int ic_launcher_round = 2131623940;
        public static int ic_launcher_round_background = 2131623941;
        public static int ic_launcher_round_foreground = 2131623942;
        public static int ic_launcher_round_monochrome = 2131623943;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Mahakandroid = 2131821095;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
