package com.torsavo.cnchannel.base;

public final class R {

    private R() {
    }

    public static final class array {

        private array() {
        }

        public static final int channel_permissions = 2130903041;

    }

    public static final class drawable {

        private drawable() {
        }

        public static final int cmgame_baseexitdialog_bg = 2131230835;
        public static final int cmgame_baseexitdialog_btn_payduanxin = 2131230836;
        public static final int cmgame_baseexitdialog_btn_payother = 2131230837;
        public static final int cmgame_baseexitdialog_btnpress = 2131230838;
        public static final int cmgame_baseexitdialog_default_btncancle = 2131230839;
        public static final int cmgame_baseexitdialog_default_btnok = 2131230840;
    }

    public static final class id {

        private id() {
        }

        public static final int cmgame_baseexitdialog_btn_paywt = 2131296339;
        public static final int cmgame_baseexitdialog_btn_payzfb = 2131296340;
        public static final int exitgame_tv_title = 2131296381;
    }

    public static final class layout {

        private layout() {
        }

        public static final int cmgame_baseexitdialog = 2131492897;
    }

    public static final class style {

        private style() {
        }

        public static final int Channel_Translucent = 2131689672;
        public static final int base_exit_dialog = 2131689989;
    }
}
