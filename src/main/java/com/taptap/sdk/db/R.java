package com.taptap.sdk.db;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int tap_event_switch_tips = 0x7f100133;

    private string() {
    }
  }
}
