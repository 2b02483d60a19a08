package com.jpardogo.listbuddies.lib;

public final class R {
    public static final class attr {
        public static final int gap = 2130772241;
        public static final int gapColor = 2130772242;
        public static final int scrollFaster = 2130772247;
        public static final int autoScrollFaster = 2130772246;
        public static final int listsDividerHeight = 2130772245;
        public static final int listsDivider = 2130772244;
        public static final int speed = 2130772243;
        public static final int selectorColor = 2130772320;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837796;
    }
    public static final class layout {
        public static final int gap = 2130903153;
        public static final int listbuddies = 2130903176;
    }
    public static final class styleable {
        public static final int ListBuddiesOptions_gap = 0;
        public static final int ListBuddiesOptions_gapColor = 1;
        public static final int ListBuddiesOptions_scrollFaster = 6;
        public static final int ListBuddiesOptions_autoScrollFaster = 5;
        public static final int ListBuddiesOptions_listsDividerHeight = 4;
        public static final int ListBuddiesOptions_listsDivider = 3;
        public static final int ListBuddiesOptions_speed = 2;
        public static final int[] ListBuddiesOptions = { 2130772241, 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247 };
        public static final int SelectorOptions_selectorColor = 0;
        public static final int[] SelectorOptions = { 2130772320 };
    }
    public static final class id {
        public static final int gap = 2131624632;
        public static final int right = 2131623990;
        public static final int list_left = 2131624631;
        public static final int list_right = 2131624633;
        public static final int left = 2131623989;
    }
    public static final class string {
        public static final int action_settings = 2131231385;
        public static final int app_name = 2131230878;
        public static final int hello_world = 2131231397;
    }
    public static final class dimen {
        public static final int default_margin_between_lists = 2131296432;
        public static final int activity_horizontal_margin = 2131296329;
        public static final int activity_vertical_margin = 2131296386;
    }
}
