package com.ixlevex.floatingactionbutton;

public final class R {
    public static final class attr {
        public static final int color = 0x7f010001;
        public static final int drawable = 0x7f010000;
        public static final int shadowColor = 0x7f010005;
        public static final int shadowDx = 0x7f010003;
        public static final int shadowDy = 0x7f010004;
        public static final int shadowRadius = 0x7f010002;
    }
    public static final class styleable {
        public static final int[] FloatingActionButton = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005
        };
        public static final int FloatingActionButton_color = 1;
        public static final int FloatingActionButton_drawable = 0;
        public static final int FloatingActionButton_shadowColor = 5;
        public static final int FloatingActionButton_shadowDx = 3;
        public static final int FloatingActionButton_shadowDy = 4;
        public static final int FloatingActionButton_shadowRadius = 2;
    }
}
