package and.ixriza.adaptiveicon;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int app_icon = 0x7f07005c;
        public static final int app_icon_round = 0x7f07005d;
        public static final int ic_launcher_background = 0x7f0700b7;
        public static final int ic_launcher_foreground = 0x7f0700b8;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f110020;

        private string() {
        }
    }
}
