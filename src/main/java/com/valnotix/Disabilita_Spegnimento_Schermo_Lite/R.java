package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034206;
        public static int purple_200 = 2131034737;
        public static int purple_500 = 2131034738;
        public static int purple_700 = 2131034739;
        public static int teal_200 = 2131034752;
        public static int teal_700 = 2131034753;
        public static int white = 2131034758;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165322;
        public static int mini_icon = 2131165352;

        private drawable() {
        }
    }

    public static final class id {
        public static int ReLa_pagina = 2131230727;
        public static int but_contact = 2131230820;
        public static int but_exit = 2131230821;
        public static int but_permessi = 2131230822;
        public static int custom_toast_container = 2131230863;
        public static int progressBar = 2131231068;
        public static int test = 2131231171;
        public static int text = 2131231172;
        public static int textView = 2131231179;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_operation = 2131427356;
        public static int activity_permission = 2131427357;
        public static int activity_progress = 2131427358;
        public static int custom_toast = 2131427360;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int DescChannel = 2131689472;
        public static int TitChannel = 2131689473;
        public static int adb_passa_pro = 2131689501;
        public static int adb_pro_mes_segnala = 2131689502;
        public static int app_name = 2131689504;
        public static int application_error = 2131689506;
        public static int buy_button = 2131689513;
        public static int check_lice = 2131689517;
        public static int contattaci = 2131689522;
        public static int no_email = 2131689634;
        public static int on = 2131689637;
        public static int pagina_blocco_button = 2131689638;
        public static int pagina_blocco_text = 2131689639;
        public static int permissions_but = 2131689645;
        public static int permissions_exit = 2131689646;
        public static int permissions_text = 2131689647;
        public static int primo = 2131689648;
        public static int prob_lic = 2131689649;
        public static int quit_button = 2131689650;
        public static int secondo = 2131689657;
        public static int text = 2131689665;
        public static int ticker = 2131689666;
        public static int title = 2131689667;
        public static int unlicensed_dialog_body = 2131689668;
        public static int unlicensed_dialog_title = 2131689669;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2131755621;
        public static int Transparent_theme = 2131755733;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
