package com.solnelor.liyili;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int logo1=0x7f020000;
    }
    public static final class id {
        public static final int error_console=0x7f050001;
        public static final int forum_context=0x7f050003;
        public static final int fullscreen_custom_content=0x7f050000;
        public static final int main_content=0x7f050002;
        public static final int progress_indicator=0x7f050004;
    }
    public static final class layout {
        public static final int custom_screen=0x7f030000;
        public static final int main=0x7f030001;
        public static final int video_loading_progress=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello=0x7f040001;
    }
}
