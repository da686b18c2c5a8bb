package com.edmodo.rangebar;

public final class R {
    public static final class attr {
        public static final int barColor = 2130772208;
        public static final int barWeight = 2130772207;
        public static final int connectingLineColor = 2130772210;
        public static final int connectingLineWeight = 2130772209;
        public static final int thumbColorNormal = 2130772214;
        public static final int thumbColorPressed = 2130772215;
        public static final int thumbImageNormal = 2130772212;
        public static final int thumbImagePressed = 2130772213;
        public static final int thumbRadius = 2130772211;
        public static final int tickCount = 2130772205;
        public static final int tickHeight = 2130772206;
    }
    public static final class drawable {
        public static final int seek_thumb_normal = 2130837939;
        public static final int seek_thumb_pressed = 2130837940;
    }



    public static final class string {
        public static final int app_name = 2131230802;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        public static final int AppTheme = 2131427470;
    }
    public static final class styleable {
        public static final int[] RangeBar = {2130772205, 2130772206, 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213, 2130772214, 2130772215};
        public static final int RangeBar_barColor = 3;
        public static final int RangeBar_barWeight = 2;
        public static final int RangeBar_connectingLineColor = 5;
        public static final int RangeBar_connectingLineWeight = 4;
        public static final int RangeBar_thumbColorNormal = 9;
        public static final int RangeBar_thumbColorPressed = 10;
        public static final int RangeBar_thumbImageNormal = 7;
        public static final int RangeBar_thumbImagePressed = 8;
        public static final int RangeBar_thumbRadius = 6;
        public static final int RangeBar_tickCount = 0;
        public static final int RangeBar_tickHeight = 1;
    }
}
