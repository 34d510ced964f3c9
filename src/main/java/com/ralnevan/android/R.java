package com.ralnevan.android;

public final class R {
	public static final class string {
		public static final int ralnevan_ad_network_error = 2131034115;
		public static final int ralnevan_ad_server_connection_error = 2131034114;
		public static final int ralnevan_ad_system_error = 2131034113;
		public static final int ralnevan_ad_ok = 2131034112;
		public static final int ralnevan_ad_corresponding_app_has_not_been_installed_on_the_device = 2131034118;
		public static final int ralnevan_ad_could_not_get_advertising_information = 2131034116;
		public static final int ralnevan_ad_please_check_your_internet_connection = 2131034119;
		public static final int ralnevan_ad_could_not_display_advertisement = 2131034117;
	}

	public static final class layout {
		public static final int ralnevan_ad_dashboard = 2130903041;
	}

	public static final class id {
		public static final int ralnevan_ad_footer_back_to_game = 2131165220;
		public static final int ralnevan_ad_dashboard_progress_view = 2131165222;
		public static final int ralnevan_ad_dashboard_footer = 2131165216;
		public static final int ralnevan_ad_footer_back = 2131165217;
		public static final int ralnevan_ad_footer_back_to_game_icon = 2131165219;
		public static final int ralnevan_ad_dashboard_webview_holder = 2131165221;
		public static final int ralnevan_ad_footer_reload = 2131165218;
	}

	public static final class drawable {
		public static final int ralnevan_ad_back = 2130837540;
		public static final int ralnevan_ad_back_pressed = 2130837543;
		public static final int ralnevan_ad_spinner_background = 2130837555;
		public static final int ralnevan_ad_markup_new = 2130837551;
		public static final int ralnevan_ad_back_to_game_icon = 2130837544;
		public static final int ralnevan_ad_close_circle = 2130837549;
		public static final int ralnevan_ad_reload = 2130837552;
		public static final int ralnevan_ad_back_to_game_icon_pressed = 2130837546;
		public static final int ralnevan_ad_back_to_game_icon_normal = 2130837545;
		public static final int ralnevan_ad_reload_pressed = 2130837554;
		public static final int ralnevan_ad_back_normal = 2130837542;
		public static final int ralnevan_ad_back_to_game_normal = 2130837547;
		public static final int ralnevan_ad_back_disable = 2130837541;
		public static final int ralnevan_ad_reload_normal = 2130837553;
		public static final int ralnevan_ad_markup_featured = 2130837550;
		public static final int ralnevan_ad_back_to_game_pressed = 2130837548;
	}
}
