package net.vallara.trident;

public final class R {
    public static final class string {
        /**
         * Identifier of the app_name string; must stay in step with the packaged resources.
         */
        public static final int app_name = 2131623966;
    }
}
