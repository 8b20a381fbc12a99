package de.bridato.zeit;

/**
 * Verweise auf alle Ressourcen, die das Android-Werkzeug beim Bau der App
 * erkennt. Diese Datei wird vom Bauwerkzeug erzeugt und nicht von Hand
 * geändert.
 */
public final class R {

    private R() {}

    public static final class color {
        private color() {}

        /** Markenfarbe "BridaTo Ink". */
        public static int sd_ink = 0x7f050058;
    }

    public static final class drawable {
        private drawable() {}

        /** Hintergrund des Startbildschirm-Symbols. */
        public static int ic_launcher_hintergrund = 0x7f070072;

        /** Vordergrund des Startbildschirm-Symbols. */
        public static int ic_launcher_vordergrund = 0x7f070073;
    }

    public static final class mipmap {
        private mipmap() {}

        /** Startbildschirm-Symbol. */
        public static int ic_launcher = 0x7f0c0000;

        /** Rundes Startbildschirm-Symbol. */
        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class string {
        private string() {}

        public static int abw_antrag_stellen = 0x7f0e001b;
        public static int abw_art = 0x7f0e001c;
        public static int abw_bemerkung = 0x7f0e001d;
        public static int abw_bis = 0x7f0e001e;
        public static int abw_ein_tag = 0x7f0e001f;
        public static int abw_fehler_laden = 0x7f0e0020;
        public static int abw_fehler_senden = 0x7f0e0021;
        public static int abw_fuer_freizeit = 0x7f0e0022;
        public static int abw_genommen = 0x7f0e0023;
        public static int abw_laedt = 0x7f0e0024;
        public static int abw_leer = 0x7f0e0025;
        public static int abw_leer_lang = 0x7f0e0026;
        public static int abw_mehrere_tage = 0x7f0e0027;
        public static int abw_meine = 0x7f0e0028;
        public static int abw_senden = 0x7f0e0029;
        public static int abw_stunden = 0x7f0e002a;
        public static int abw_titel = 0x7f0e002b;
        public static int abw_von = 0x7f0e002c;
        public static int abw_wird_gesendet = 0x7f0e002d;
        public static int abw_zeitraum = 0x7f0e002e;
        public static int abw_zuruecknehmen = 0x7f0e002f;
        public static int abw_zurueckziehen = 0x7f0e0030;
        public static int allg_abbrechen = 0x7f0e0031;
        public static int allg_entfernen = 0x7f0e0032;
        public static int allg_loeschen = 0x7f0e0033;
        public static int allg_oeffnen = 0x7f0e0034;
        public static int allg_optional = 0x7f0e0035;
        public static int allg_senden = 0x7f0e0036;
        public static int allg_speichern = 0x7f0e0037;
        public static int allg_sprache = 0x7f0e0038;
        public static int allg_stunden_kurz = 0x7f0e0039;
        public static int allg_tage = 0x7f0e003a;
        public static int allg_unbekannt = 0x7f0e003b;
        public static int allg_wird_geladen = 0x7f0e003c;
        public static int anhang = 0x7f0e003e;
        public static int anhang_anzahl = 0x7f0e003f;
        public static int anhang_datei = 0x7f0e0040;
        public static int anhang_foto = 0x7f0e0041;
        public static int anhang_lade_fehler = 0x7f0e0042;
        public static int anhang_lese_fehler = 0x7f0e0043;
        public static int anhang_mehrzahl = 0x7f0e0044;
        public static int anhang_oeffnen_fehler = 0x7f0e0045;
        public static int anhang_ohne_endung = 0x7f0e0046;
        public static int anhang_typ_abgelehnt = 0x7f0e0047;
        public static int anhang_wandel_fehler = 0x7f0e0048;
        public static int anhang_zu_gross = 0x7f0e0049;
        public static int app_name = 0x7f0e004a;
        public static int art_abwesenheit = 0x7f0e004c;
        public static int art_freizeit = 0x7f0e004d;
        public static int art_freizeitausgleich = 0x7f0e004e;
        public static int art_kind_krank = 0x7f0e004f;
        public static int art_krank = 0x7f0e0050;
        public static int art_krankmeldung = 0x7f0e0051;
        public static int art_urlaub = 0x7f0e0052;
        public static int buchung_gehen = 0x7f0e0053;
        public static int buchung_kommen = 0x7f0e0054;
        public static int buchung_pause = 0x7f0e0055;
        public static int buchung_pause_ende = 0x7f0e0056;
        public static int cta_heute_ausstempeln = 0x7f0e0172;
        public static int cta_heute_einstempeln = 0x7f0e0173;
        public static int cta_heute_storno = 0x7f0e0174;
        public static int dok_arbeitsvertrag = 0x7f0e0075;
        public static int dok_dokument = 0x7f0e0076;
        public static int dok_fehler = 0x7f0e0077;
        public static int dok_hinweis = 0x7f0e0078;
        public static int dok_keine = 0x7f0e0175;
        public static int dok_keine_datei = 0x7f0e0079;
        public static int dok_keine_zettel = 0x7f0e007a;
        public static int dok_krankmeldung = 0x7f0e007b;
        public static int dok_laedt = 0x7f0e007c;
        public static int dok_leer = 0x7f0e007d;
        public static int dok_lohnabrechnung = 0x7f0e007e;
        public static int dok_nachweis = 0x7f0e007f;
        public static int dok_oeffnen_fehler = 0x7f0e0080;
        public static int dok_sonstiges = 0x7f0e0081;
        public static int dok_stundenzettel = 0x7f0e0082;
        public static int dok_titel = 0x7f0e0083;
        public static int fehler_401 = 0x7f0e0085;
        public static int fehler_403 = 0x7f0e0086;
        public static int fehler_404 = 0x7f0e0087;
        public static int fehler_adresse = 0x7f0e0088;
        public static int fehler_code = 0x7f0e0089;
        public static int fehler_geraet_abgemeldet = 0x7f0e0176;
        public static int fehler_host = 0x7f0e008a;
        public static int fehler_host_lang = 0x7f0e008b;
        public static int fehler_leer = 0x7f0e008c;
        public static int fehler_ratelimit = 0x7f0e0177;
        public static int fehler_server = 0x7f0e0178;
        public static int fehler_serverantwort = 0x7f0e0179;
        public static int fehler_tls = 0x7f0e008d;
        public static int fehler_unlesbar = 0x7f0e008e;
        public static int fehler_verbindung = 0x7f0e008f;
        public static int fehler_zeitablauf = 0x7f0e0090;
        public static int gps_frage_text = 0x7f0e0091;
        public static int gps_frage_titel = 0x7f0e0092;
        public static int gps_ja = 0x7f0e0093;
        public static int gps_nein = 0x7f0e0094;
        public static int heute_buchung_fehler = 0x7f0e0095;
        public static int heute_ende = 0x7f0e0096;
        public static int heute_erfuellt = 0x7f0e0097;
        public static int heute_erneut_kommen = 0x7f0e0098;
        public static int heute_feierabend = 0x7f0e0099;
        public static int heute_feierabend_marke = 0x7f0e009a;
        public static int heute_gehen = 0x7f0e009b;
        public static int heute_gehen_um = 0x7f0e009c;
        public static int heute_gruss = 0x7f0e009d;
        public static int heute_guten_abend = 0x7f0e009e;
        public static int heute_guten_morgen = 0x7f0e009f;
        public static int heute_hallo = 0x7f0e00a0;
        public static int heute_kein_soll = 0x7f0e00a1;
        public static int heute_kommen = 0x7f0e00a2;
        public static int heute_live = 0x7f0e00a3;
        public static int heute_noch = 0x7f0e00a4;
        public static int heute_pause = 0x7f0e00a5;
        public static int heute_pause_marke = 0x7f0e00a6;
        public static int heute_pause_min = 0x7f0e00a7;
        public static int heute_pause_seit = 0x7f0e00a8;
        public static int heute_schicht = 0x7f0e00a9;
        public static int heute_seit_kommen = 0x7f0e00aa;
        public static int heute_soll = 0x7f0e00ab;
        public static int heute_soll_kurz = 0x7f0e00ac;
        public static int heute_stand_fehler = 0x7f0e00ad;
        public static int heute_standort_pille = 0x7f0e00ae;
        public static int heute_start = 0x7f0e00af;
        public static int heute_tagesstand_laedt = 0x7f0e00b0;
        public static int heute_urlaub = 0x7f0e00b1;
        public static int heute_von_soll = 0x7f0e00b2;
        public static int heute_weiter = 0x7f0e00b3;
        public static int login_anderer_server = 0x7f0e00bf;
        public static int login_anmelden = 0x7f0e00c0;
        public static int login_email = 0x7f0e00c1;
        public static int login_email_platzhalter = 0x7f0e00c2;
        public static int login_fehlgeschlagen = 0x7f0e00c3;
        public static int login_passwort = 0x7f0e00c4;
        public static int login_wird_angemeldet = 0x7f0e00c5;
        public static int plan_absagen = 0x7f0e0102;
        public static int plan_art = 0x7f0e0103;
        public static int plan_bemerkung = 0x7f0e0104;
        public static int plan_bis = 0x7f0e0105;
        public static int plan_datum = 0x7f0e0106;
        public static int plan_eintragen = 0x7f0e0107;
        public static int plan_fehler = 0x7f0e0108;
        public static int plan_nichts = 0x7f0e0109;
        public static int plan_nichts_lang = 0x7f0e010a;
        public static int plan_termin_eintragen = 0x7f0e010b;
        public static int plan_termin_fehler = 0x7f0e010c;
        public static int plan_termin_zu_bestaetigen = 0x7f0e010d;
        public static int plan_termine_zu_bestaetigen = 0x7f0e010e;
        public static int plan_titel = 0x7f0e010f;
        public static int plan_titel_platzhalter = 0x7f0e0110;
        public static int plan_von = 0x7f0e0111;
        public static int plan_wann = 0x7f0e0112;
        public static int plan_wird_eingetragen = 0x7f0e0113;
        public static int plan_wochentage = 0x7f0e0114;
        public static int plan_zusagen = 0x7f0e0115;
        public static int post_an = 0x7f0e0116;
        public static int post_antwort_platzhalter = 0x7f0e0117;
        public static int post_anzahl = 0x7f0e0118;
        public static int post_anzahl_eine = 0x7f0e0119;
        public static int post_betreff = 0x7f0e011a;
        public static int post_betreff_platzhalter = 0x7f0e011b;
        public static int post_du = 0x7f0e011c;
        public static int post_fehler_antwort = 0x7f0e011d;
        public static int post_fehler_laden = 0x7f0e011e;
        public static int post_fehler_senden = 0x7f0e011f;
        public static int post_kein_bezug = 0x7f0e0120;
        public static int post_keine_empfaenger = 0x7f0e0121;
        public static int post_laedt = 0x7f0e0122;
        public static int post_leer = 0x7f0e0123;
        public static int post_loesch_hinweis = 0x7f0e0124;
        public static int post_loeschen_text = 0x7f0e0125;
        public static int post_loeschen_titel = 0x7f0e0126;
        public static int post_nachricht = 0x7f0e0127;
        public static int post_nachricht_platzhalter = 0x7f0e0128;
        public static int post_neu = 0x7f0e0129;
        public static int post_titel = 0x7f0e012a;
        public static int post_unterhaltung = 0x7f0e012b;
        public static int post_wird_gesendet = 0x7f0e012c;
        public static int post_x_neu = 0x7f0e012d;
        public static int profil_abmelden = 0x7f0e012e;
        public static int profil_abmelden_frage = 0x7f0e012f;
        public static int profil_abmelden_text = 0x7f0e0130;
        public static int profil_angemeldet_als = 0x7f0e0131;
        public static int profil_resturlaub = 0x7f0e0132;
        public static int profil_server = 0x7f0e0133;
        public static int profil_server_frage = 0x7f0e0134;
        public static int profil_server_leer = 0x7f0e0135;
        public static int profil_server_text = 0x7f0e0136;
        public static int profil_standort = 0x7f0e0137;
        public static int profil_standort_erklaerung = 0x7f0e0138;
        public static int profil_standort_lang = 0x7f0e0139;
        public static int profil_standort_schalter = 0x7f0e013a;
        public static int profil_titel = 0x7f0e013b;
        public static int profil_titel_kurz = 0x7f0e013c;
        public static int profil_ueberstunden = 0x7f0e013d;
        public static int profil_urlaub_ueberstunden = 0x7f0e013e;
        public static int rolle_admin = 0x7f0e0141;
        public static int rolle_gruppenleitung = 0x7f0e0142;
        public static int server_antwortet_nicht = 0x7f0e0145;
        public static int server_gefunden = 0x7f0e0146;
        public static int server_kein_bridato = 0x7f0e0147;
        public static int setup_erklaerung = 0x7f0e0148;
        public static int setup_fusszeile = 0x7f0e0149;
        public static int setup_platzhalter = 0x7f0e014a;
        public static int setup_qr_hinweis = 0x7f0e014b;
        public static int setup_qr_scannen = 0x7f0e014c;
        public static int setup_trotzdem = 0x7f0e014d;
        public static int setup_unvollstaendig = 0x7f0e014e;
        public static int setup_verbinden = 0x7f0e014f;
        public static int setup_willkommen = 0x7f0e0150;
        public static int setup_wird_geprueft = 0x7f0e0151;
        public static int status_abgelehnt = 0x7f0e0152;
        public static int status_genehmigt = 0x7f0e0154;
        public static int status_offen = 0x7f0e0155;
        public static int tab_dokumente = 0x7f0e0158;
        public static int tab_heute = 0x7f0e0159;
        public static int tab_plan = 0x7f0e015a;
        public static int tab_post = 0x7f0e015b;
        public static int tab_zeiten = 0x7f0e015c;
        public static int termin_abgelehnt = 0x7f0e015e;
        public static int termin_besprechung = 0x7f0e015f;
        public static int termin_bestaetigt = 0x7f0e0160;
        public static int termin_bitte_bestaetigen = 0x7f0e0161;
        public static int termin_schicht = 0x7f0e0162;
        public static int termin_schulung = 0x7f0e0163;
        public static int termin_sonstiges = 0x7f0e0164;
        public static int termin_wartet = 0x7f0e0165;
        public static int zeiten_arbeitstage = 0x7f0e0168;
        public static int zeiten_fehler = 0x7f0e0169;
        public static int zeiten_gearbeitet = 0x7f0e016a;
        public static int zeiten_jahr = 0x7f0e017a;
        public static int zeiten_konto = 0x7f0e016b;
        public static int zeiten_laedt = 0x7f0e016c;
        public static int zeiten_leer = 0x7f0e016d;
        public static int zeiten_monate = 0x7f0e016e;
        public static int zeiten_offen = 0x7f0e016f;
        public static int zeiten_saldo = 0x7f0e0170;
        public static int zeiten_soll = 0x7f0e0171;
    }

    public static final class style {
        private style() {}

        /** App-Thema. */
        public static int Theme_BridatoZeit = 0x7f0f010d;
    }

    public static final class xml {
        private xml() {}

        /** Dateipfad-Deklarationen. */
        public static int dateipfade = 0x7f110000;
    }
}
