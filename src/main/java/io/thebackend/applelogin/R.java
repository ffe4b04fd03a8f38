package io.thebackend.applelogin;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable(){}
        public static int x_button = 0x7f0801e7;
    }
}
