package com.dravonor.progressview;

public final class R {
    public static final class attr {
        public static final int emptyView = 2130772180;
        public static final int progressView = 2130772181;
        public static final int errorView = 2130772182;
    }
    public static final class layout {
        public static final int progress_view_empty = 2130968664;
        public static final int progress_view_error = 2130968665;
        public static final int progress_view_progress = 2130968666;
    }
    public static final class id {
        public static final int progress_view_progress = 2131624297;
        public static final int progress_view_error = 2131624296;
        public static final int progress_view_repeat = 2131624295;
    }
    public static final class string {
        public static final int update = 2131165488;
        public static final int app_name = 2131165258;
    }
    public static final class styleable {
        public static final int[] ProgressView = { 2130772180, 2130772181, 2130772182 };
        public static final int ProgressView_emptyView = 0;
        public static final int ProgressView_progressView = 1;
        public static final int ProgressView_errorView = 2;
    }
}
