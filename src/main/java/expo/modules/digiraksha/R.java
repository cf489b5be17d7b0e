package expo.modules.digiraksha;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_notification = 0x7f0800b1;
  }

  public static final class id {
    private id() {}

    public static int widget_root = 0x7f090218;

    public static int widget_status = 0x7f090219;

    public static int widget_title = 0x7f09021a;
  }

  public static final class layout {
    private layout() {}

    public static int widget_screen_time = 0x7f0c007d;
  }

  public static final class xml {
    private xml() {}

    public static int appwidget_screen_time = 0x7f140001;
  }
}
