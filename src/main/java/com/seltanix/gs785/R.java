package com.seltanix.gs785;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2130903040;

        private string() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2130771968;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 2130837504;

        private layout() {
        }
    }
}
