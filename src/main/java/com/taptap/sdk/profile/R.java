package com.taptap.sdk.profile;

public final class R {
  private R() {
  }

  public static final class dimen {
    public static final int tap_web_progress_height = 0x7f0600c1;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int bg_user_profile = 0x7f070077;

    public static final int ic_achievement = 0x7f070088;

    public static final int icon_user_profile_relation_chat = 0x7f070091;

    public static final int icon_user_profile_relation_followed = 0x7f070092;

    public static final int icon_user_profile_relation_game = 0x7f070093;

    public static final int profile_tap_logo = 0x7f0700a3;

    private drawable() {
    }
  }

  public static final class id {
    public static final int adapter = 0x7f090042;

    public static final int adapter_item = 0x7f090043;

    public static final int adapter_recyclerView = 0x7f090044;

    public static final int list_adapter_binding = 0x7f090141;

    private id() {
    }
  }
}
