package ir.evdato.chatop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_bg = 0x7f020004;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_chat_fg = 0x7f040006;
  }

  public static final class id {
    private id() {}

    public static int progress = 0x7f050037;

    public static int web = 0x7f050050;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f070000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090001;
  }

  public static final class style {
    private style() {}

    public static int Theme_ChatOp = 0x7f0a0005;
  }

  public static final class xml {
    private xml() {}

    public static int network_security = 0x7f0c0000;
  }
}
