package com.brilelia.lib;

public final class R {
	public static final class drawable{
		public static final int loading_default_img = 2130837666;
	}
	public static final class string{
		public static final int app_name = 2131427329;

		public static final int postImgKey = 2131427394;
	}
}
