package me.leolin.badger.helper;

public final class R {

    private R() {
        // no op
    }

    public static final class id {

        private id() {
            // no op
        }

        public static final int dataBinding = 2131296386;
        public static final int onAttachStateChangeListener = 2131296684;
        public static final int onDateChanged = 2131296685;
        public static final int textWatcher = 2131296826;
    }

    public static final class string {

        private string() {
            // no op
        }

        public static final int app_name = 2131623973;
    }
}
