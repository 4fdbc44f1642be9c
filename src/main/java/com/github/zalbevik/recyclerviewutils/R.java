package com.github.zalbevik.recyclerviewutils;

public final class R {
    public static final class attr {
        public static final int progressSmallSize = 0x7f010051;
        public static final int progressColor = 0x7f010052;
        public static final int progressBackgroundColor = 0x7f010053;
        public static final int ptr_rotate_ani_time = 0x7f01006a;
        public static final int ptr_header = 0x7f01006b;
        public static final int ptr_content = 0x7f01006c;
        public static final int ptr_resistance = 0x7f01006d;
        public static final int ptr_ratio_of_header_height_to_refresh = 0x7f01006e;
        public static final int ptr_duration_to_close = 0x7f01006f;
        public static final int ptr_duration_to_close_header = 0x7f010070;
        public static final int ptr_pull_to_fresh = 0x7f010071;
        public static final int ptr_keep_header_when_refresh = 0x7f010072;
        /** layout manager instance name
         */
        public static final int layoutManager = 0x7f010073;
        /** grid layout span count
         */
        public static final int spanCount = 0x7f010074;
        /** build-in LayoutManager reverse layout
         */
        public static final int reverseLayout = 0x7f010075;
        /** build-in LayoutManager stackFromEnd
         */
        public static final int stackFromEnd = 0x7f010076;
    }
    public static final class array {
        public static final int refresh_progress_bar_colors = 0x7f0c0019;
    }
    public static final class color {
        public static final int progress_bar_background_light = 0x7f0d009b;
        public static final int progress_bar_color = 0x7f0d009c;
        public static final int background_card = 0x7f0d0008;
        public static final int primary_green = 0x7f0d0094;
        public static final int colorAccent = 0x7f0d0061;
        public static final int colorPrimaryDark = 0x7f0d0063;
        public static final int colorPrimary = 0x7f0d0062;
        public static final int colorPrimaryLight = 0x7f0d0064;
        public static final int white = 0x7f0d00ae;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0800b7;
    }
    public static final class drawable {
        public static final int ptr_rotate_arrow = 0x7f020262;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0e0010;
        public static final int tv_content = 0x7f0e01e8;
        public static final int ptr_classic_header_rotate_view = 0x7f0e0300;
        public static final int ptr_classic_header_rotate_view_header_text = 0x7f0e02fd;
        public static final int ptr_classic_header_rotate_view_header_last_update = 0x7f0e02ff;
        public static final int ptr_classic_header_rotate_view_header_title = 0x7f0e02fe;
        public static final int ptr_classic_header_rotate_view_progressbar = 0x7f0e0301;
        public static final int progress_view = 0x7f0e0306;
        public static final int material_style_ptr_frame = 0x7f0e03dd;
        public static final int empty_view_container = 0x7f0e03de;
        public static final int service_recycler_view = 0x7f0e03df;
    }
    public static final class layout {
        public static final int cube_ptr_classic_default_header = 0x7f0400b0;
        public static final int cube_ptr_simple_loading = 0x7f0400b1;
        public static final int default_load_more_view = 0x7f0400b3;
        public static final int refresh_recycler_view = 0x7f040112;
    }
    public static final class string {
        public static final int recycler_view_utils_app_name = 0x7f070021;
        public static final int app_loading = 0x7f07000e;
        public static final int app_loading_more = 0x7f07000f;
        public static final int app_no_more_data = 0x7f070010;
        public static final int cube_ptr_hours_ago = 0x7f070011;
        public static final int cube_ptr_last_update = 0x7f070012;
        public static final int cube_ptr_minutes_ago = 0x7f070013;
        public static final int cube_ptr_pull_down = 0x7f070014;
        public static final int cube_ptr_pull_down_to_refresh = 0x7f070015;
        public static final int cube_ptr_refresh_complete = 0x7f070016;
        public static final int cube_ptr_refreshing = 0x7f070017;
        public static final int cube_ptr_release_to_refresh = 0x7f070018;
        public static final int cube_ptr_seconds_ago = 0x7f070019;
        public static final int ptr_frame_layout_content_empty = 0x7f07001a;
    }
    public static final class styleable {
        public static final int[] MaterialProgressBarSupport = {
            0x7f010051, 0x7f010052, 0x7f010053 };
        public static final int MaterialProgressBarSupport_progressSmallSize = 0;
        public static final int MaterialProgressBarSupport_progressColor = 1;
        public static final int MaterialProgressBarSupport_progressBackgroundColor = 2;
        public static final int[] PtrClassicHeader = {
            0x7f01006a };
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        public static final int[] PtrFrameLayout = {
            0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e,
            0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072
        };
        public static final int PtrFrameLayout_ptr_content = 1;
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        public static final int PtrFrameLayout_ptr_header = 0;
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        public static final int PtrFrameLayout_ptr_resistance = 2;
        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010073, 0x7f010074, 0x7f010075,
            0x7f010076
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    };
}
