package com.zaldeto.digiraksha;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f060032;

    public static int colorPrimaryDark = 0x7f060033;

    public static int iconBackground = 0x7f06006f;

    public static int notification_icon_color = 0x7f060300;

    public static int splashscreen_background = 0x7f060310;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_icon = 0x7f080077;

    public static int ic_launcher_background = 0x7f0800a9;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0800f0;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0800f1;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0800f2;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0800f3;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0800f4;

    public static int rn_edit_text_material = 0x7f080106;

    public static int splashscreen_logo = 0x7f080108;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0043;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f100004;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001e;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110054;

    public static int expo_splash_screen_resize_mode = 0x7f110076;

    public static int expo_splash_screen_status_bar_translucent = 0x7f110077;

    public static int gcm_defaultSenderId = 0x7f110088;

    public static int google_api_key = 0x7f11008c;

    public static int google_app_id = 0x7f11008d;

    public static int google_crash_reporting_api_key = 0x7f11008e;

    public static int google_storage_bucket = 0x7f11008f;

    public static int project_id = 0x7f110109;

    public static int react_native_dev_server_ip = 0x7f11010d;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000d;

    public static int Theme_App_SplashScreen = 0x7f120221;
  }

  public static final class xml {
    private xml() {}

    public static int accessibility_service_config = 0x7f140000;

    public static int device_admin = 0x7f140004;
  }
}
