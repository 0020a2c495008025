package com.taptap.sdk.leaderboard.androidx;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int ic_empty_placeholder = 0x7f07008b;

    public static final int ic_selected = 0x7f07008f;

    public static final int leaderboard_close_icon = 0x7f070094;

    public static final int selector_item_filter_category = 0x7f07016d;

    public static final int selector_item_filter_leaderboard = 0x7f07016e;

    private drawable() {
    }
  }

  public static final class id {
    public static final int iv_empty_icon = 0x7f090133;

    public static final int leaderboard_web_close = 0x7f09013a;

    public static final int radioButton = 0x7f090182;

    public static final int rvLeftCategories = 0x7f09018f;

    public static final int rvRightItems = 0x7f090190;

    public static final int selectedIndicator = 0x7f0902c1;

    public static final int tvCategoryName = 0x7f090315;

    public static final int tvOptionName = 0x7f090317;

    public static final int tv_empty_description = 0x7f09031f;

    public static final int tv_empty_title = 0x7f090320;

    public static final int webViewContainer = 0x7f090336;

    private id() {
    }
  }

  public static final class layout {
    public static final int dialog_fragment_filter = 0x7f0c004e;

    public static final int dialog_fragment_leaderboard = 0x7f0c004f;

    public static final int item_filter_category_selected = 0x7f0c0052;

    public static final int item_filter_leaderboard_selected = 0x7f0c0053;

    public static final int leaderboard_view_empty_tips = 0x7f0c0060;

    private layout() {
    }
  }

  public static final class string {
    public static final int empty_leaderboard_description = 0x7f100044;

    public static final int empty_leaderboard_title = 0x7f100045;

    private string() {
    }
  }

  public static final class style {
    public static final int TapSDKTheme_FullScreenTheme = 0x7f1100df;

    private style() {
    }
  }
}
