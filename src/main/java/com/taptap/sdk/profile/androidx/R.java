package com.taptap.sdk.profile.androidx;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int com_taptap_sdk_unfollow_dialog_background = 0x7f070083;

    public static final int com_taptap_sdk_unfollow_dialog_cancal_bg = 0x7f070084;

    public static final int com_taptap_sdk_unfollow_dialog_confirm = 0x7f070085;

    public static final int ic_achievement = 0x7f070088;

    public static final int ic_achievement_platinum = 0x7f070089;

    public static final int ic_arrow_dropdown = 0x7f07008a;

    public static final int ic_leaderboard_close = 0x7f07008c;

    public static final int ic_placeholder_avatar = 0x7f07008d;

    public static final int ic_placeholder_user_profile_header = 0x7f07008e;

    public static final int ic_selected = 0x7f07008f;

    private drawable() {
    }
  }

  public static final class id {
    public static final int adapter = 0x7f090042;

    public static final int adapter_item = 0x7f090043;

    public static final int adapter_recyclerView = 0x7f090044;

    public static final int btn_cancel = 0x7f0900c2;

    public static final int btn_confirm = 0x7f0900c4;

    public static final int ditem_user_profile_leaderboard_dropdown_icon = 0x7f0900ed;

    public static final int item_user_profile_achievement_icon = 0x7f090120;

    public static final int item_user_profile_achievement_label_text = 0x7f090121;

    public static final int item_user_profile_achievement_value_text = 0x7f090122;

    public static final int item_user_profile_follow_btn = 0x7f090123;

    public static final int item_user_profile_game_duration_label = 0x7f090124;

    public static final int item_user_profile_game_duration_value = 0x7f090125;

    public static final int item_user_profile_header_avatar_container = 0x7f090126;

    public static final int item_user_profile_header_avatar_iv = 0x7f090127;

    public static final int item_user_profile_header_background = 0x7f090128;

    public static final int item_user_profile_header_title_bar = 0x7f090129;

    public static final int item_user_profile_header_title_tap_logo = 0x7f09012a;

    public static final int item_user_profile_header_username = 0x7f09012b;

    public static final int item_user_profile_leaderboard_rank_name = 0x7f09012c;

    public static final int item_user_profile_leaderboard_rank_name_container = 0x7f09012d;

    public static final int item_user_profile_leaderboard_rank_value = 0x7f09012e;

    public static final int list_adapter_binding = 0x7f090141;

    public static final int profile_chat_container = 0x7f090166;

    public static final int profile_fragment_container = 0x7f090167;

    public static final int profile_invite_container = 0x7f090168;

    public static final int profile_landscape_close = 0x7f090169;

    public static final int profile_portrait_close = 0x7f09016a;

    public static final int profile_unfollow_button = 0x7f09016b;

    public static final int profile_unfollow_container = 0x7f09016c;

    public static final int rcv = 0x7f090184;

    public static final int user_profile_dialog_container = 0x7f09032b;

    private id() {
    }
  }

  public static final class layout {
    public static final int activity_user_profile = 0x7f0c001c;

    public static final int dialog_fragment_user_profile = 0x7f0c0050;

    public static final int item_user_profile_achievement_landscape = 0x7f0c0054;

    public static final int item_user_profile_achievement_portrait = 0x7f0c0055;

    public static final int item_user_profile_follow_button_landscape = 0x7f0c0056;

    public static final int item_user_profile_follow_button_portrait = 0x7f0c0057;

    public static final int item_user_profile_game_duration_landscape = 0x7f0c0058;

    public static final int item_user_profile_game_duration_portrait = 0x7f0c0059;

    public static final int item_user_profile_header_landscape = 0x7f0c005a;

    public static final int item_user_profile_header_portrait = 0x7f0c005b;

    public static final int item_user_profile_leaderboard_landscape = 0x7f0c005c;

    public static final int item_user_profile_leaderboard_portrait = 0x7f0c005d;

    public static final int item_user_profile_relation = 0x7f0c005e;

    public static final int user_profile_unfollow_dialog = 0x7f0c00fc;

    private layout() {
    }
  }

  public static final class style {
    public static final int TapSDKTheme_ActivityDialogStyle = 0x7f1100de;

    public static final int TapSDKTheme_FullScreenTheme = 0x7f1100df;

    private style() {
    }
  }
}
