package com.twotoasters.android.horizontalimagescroller;

public final class R {
	public static final class color {
		public static int default_frame_color = 0x7f080019;
		public static int default_frame_off_color = 0x7f08001a;
		public static int default_transparent_color = 0x7f08001b;
	}
	public static final class dimen {
		public static int default_image_size = 0x7f090029;
	}
	public static final class drawable {
		public static int ic_action_search = 0x7f020104;
		public static int ic_launcher = 0x7f020105;
	}
	public static final class id {
		public static int image = 0x7f060036;
		public static int image_frame = 0x7f0600c4;
	}
	public static final class layout {
		public static int horizontal_image_scroller_item = 0x7f030061;
	}
	public static final class string {
		public static int app_name = 0x7f0b0026;
	}
	public static final class style {
		public static int AppTheme = 0x7f0c0086;
	}
}
