package fr.talbetra.qinqo;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099681;

    public static int ic_launcher_background = 2131099720;

    public static int purple_200 = 2131099743;

    public static int purple_500 = 2131099744;

    public static int purple_700 = 2131099745;

    public static int splash_background = 2131099752;

    public static int teal_200 = 2131099759;

    public static int teal_700 = 2131099760;

    public static int white = 2131099765;
  }

  public static final class drawable {
    private drawable() {}

    public static int cache_prison_plaque_bois_enlevee = 2131230808;

    public static int contexte_autels = 2131230830;

    public static int contexte_bureaux = 2131230831;

    public static int contexte_cache_felicien = 2131230832;

    public static int contexte_cache_justin = 2131230833;

    public static int contexte_champs = 2131230834;

    public static int contexte_cite_enfants = 2131230835;

    public static int contexte_cite_sanslangage = 2131230836;

    public static int contexte_eglise = 2131230837;

    public static int contexte_grotte = 2131230838;

    public static int contexte_labreche = 2131230839;

    public static int contexte_mines = 2131230840;

    public static int contexte_observatoire = 2131230841;

    public static int contexte_prison = 2131230842;

    public static int contexte_sous_eglise = 2131230843;

    public static int contexte_tunnels_mines = 2131230844;

    public static int contexte_village_alche = 2131230845;

    public static int contexte_village_copli = 2131230846;

    public static int doc_papier_pages_arrachees = 2131230847;

    public static int fin_armaggeddon = 2131230929;

    public static int fin_domination_fond = 2131230930;

    public static int fin_equilibre_forces = 2131230931;

    public static int fin_equilibre_forces_icone = 2131230932;

    public static int fin_essor_bourgeois = 2131230933;

    public static int fin_essor_bourgeois_icone = 2131230934;

    public static int fin_holocoste_icone = 2131230935;

    public static int fin_iconnue = 2131230936;

    public static int fin_jardin = 2131230937;

    public static int fin_jardin_icone = 2131230938;

    public static int fin_jardin_secret_1_1 = 2131230939;

    public static int fin_jardin_secret_1_2 = 2131230940;

    public static int fin_jardin_secret_1_3 = 2131230941;

    public static int fin_jardin_secret_2_1 = 2131230942;

    public static int fin_jardin_secret_2_2 = 2131230943;

    public static int fin_jardin_secret_2_3 = 2131230944;

    public static int fin_jardin_secret_3_1 = 2131230945;

    public static int fin_jardin_secret_3_2 = 2131230946;

    public static int fin_jardin_secret_3_3 = 2131230947;

    public static int fin_jardin_secret_4_1 = 2131230948;

    public static int fin_jardin_secret_4_2 = 2131230949;

    public static int fin_jardin_secret_4_3 = 2131230950;

    public static int fin_jardin_secret_5_1 = 2131230951;

    public static int fin_jardin_secret_5_2 = 2131230952;

    public static int fin_jardin_secret_5_3 = 2131230953;

    public static int fin_jardin_secret_6_avec_bulles = 2131230954;

    public static int fin_jardin_secret_6_sans_bulles = 2131230955;

    public static int fond_sortileges_autel = 2131230956;

    public static int fond_sortileges_demon = 2131230957;

    public static int fond_sortileges_homme = 2131230958;

    public static int fond_sortileges_vasque = 2131230959;

    public static int fond_succes = 2131230960;

    public static int gravure_sans_langage = 2131230963;

    public static int ic_launcher_background = 2131230970;

    public static int ic_launcher_foreground = 2131230971;

    public static int ic_splash_empty = 2131230972;

    public static int icone_alimentation_telepherique = 2131230974;

    public static int icone_bibliotheque = 2131230975;

    public static int icone_bibliotheque_ile_savoir = 2131230976;

    public static int icone_cache_prison = 2131230977;

    public static int icone_canalisation_champ1 = 2131230978;

    public static int icone_canalisation_champ2 = 2131230979;

    public static int icone_canalisation_cite_sans_langage = 2131230980;

    public static int icone_canalisation_eglise = 2131230981;

    public static int icone_canalisation_justin = 2131230982;

    public static int icone_carnet = 2131230983;

    public static int icone_carnet_animaux = 2131230984;

    public static int icone_carnet_ascension = 2131230985;

    public static int icone_carnet_cavale = 2131230986;

    public static int icone_carnet_debut = 2131230987;

    public static int icone_carnet_prof = 2131230988;

    public static int icone_carnet_qinqo = 2131230989;

    public static int icone_carnet_sortileges = 2131230990;

    public static int icone_cercle_invocation_lunes = 2131230991;

    public static int icone_code_grille = 2131230992;

    public static int icone_coffre_fort = 2131230993;

    public static int icone_compter_sur_ses_doigts = 2131230994;

    public static int icone_constellations = 2131230995;

    public static int icone_cuve_eau = 2131230996;

    public static int icone_dalle_invocatoire = 2131230997;

    public static int icone_dalle_rotatives = 2131230998;

    public static int icone_deviation_ket_lolo = 2131230999;

    public static int icone_diapos_eglise = 2131231000;

    public static int icone_doc1 = 2131231001;

    public static int icone_doc10 = 2131231002;

    public static int icone_doc11 = 2131231003;

    public static int icone_doc12 = 2131231004;

    public static int icone_doc13 = 2131231005;

    public static int icone_doc14 = 2131231006;

    public static int icone_doc15 = 2131231007;

    public static int icone_doc16 = 2131231008;

    public static int icone_doc17 = 2131231009;

    public static int icone_doc18 = 2131231010;

    public static int icone_doc2 = 2131231011;

    public static int icone_doc3 = 2131231012;

    public static int icone_doc4 = 2131231013;

    public static int icone_doc5 = 2131231014;

    public static int icone_doc6 = 2131231015;

    public static int icone_doc7 = 2131231016;

    public static int icone_doc8 = 2131231017;

    public static int icone_doc9 = 2131231018;

    public static int icone_doc_vase = 2131231019;

    public static int icone_ecran_observatoire = 2131231020;

    public static int icone_entree_grotte = 2131231021;

    public static int icone_feuille_justin = 2131231022;

    public static int icone_gravure = 2131231023;

    public static int icone_gravures = 2131231024;

    public static int icone_horloge = 2131231025;

    public static int icone_jeu_de_billes = 2131231026;

    public static int icone_la_breche = 2131231027;

    public static int icone_livre1 = 2131231028;

    public static int icone_livre2 = 2131231029;

    public static int icone_momie = 2131231030;

    public static int icone_monte_charge = 2131231031;

    public static int icone_panneau_1 = 2131231032;

    public static int icone_peinture_doigts = 2131231033;

    public static int icone_pierre_tombale = 2131231034;

    public static int icone_pierres_invocation = 2131231035;

    public static int icone_plage = 2131231036;

    public static int icone_porte_rouillee = 2131231037;

    public static int icone_postit = 2131231038;

    public static int icone_serrure_prison = 2131231039;

    public static int icone_sors_breche = 2131231040;

    public static int icone_sors_clef = 2131231041;

    public static int icone_sors_coeur = 2131231042;

    public static int icone_sors_colle = 2131231043;

    public static int icone_sors_constellation = 2131231044;

    public static int icone_sors_fil = 2131231045;

    public static int icone_sors_flamme = 2131231046;

    public static int icone_sors_meurtre = 2131231047;

    public static int icone_sors_oeil_trad = 2131231048;

    public static int icone_sors_onde_choc_trou_bleu = 2131231049;

    public static int icone_sors_passe_partout = 2131231050;

    public static int icone_sors_privatisation_savoir_faire = 2131231051;

    public static int icone_sors_rouille = 2131231052;

    public static int icone_sors_teleporter = 2131231053;

    public static int icone_sors_tombe = 2131231054;

    public static int icone_sortilege_copli = 2131231055;

    public static int icone_statue = 2131231056;

    public static int icone_stele = 2131231057;

    public static int icone_tableau_bord_telepherique = 2131231058;

    public static int icone_trefle = 2131231059;

    public static int icone_trou_bleu = 2131231060;

    public static int lancer_sortilege = 2131231061;

    public static int lieu_alimentation_telepherique = 2131231062;

    public static int lieu_alimentation_telepherique_bouton_haut = 2131231063;

    public static int lieu_alimentation_telepherique_bouton_max = 2131231064;

    public static int lieu_alimentation_telepherique_bouton_min = 2131231065;

    public static int lieu_alimentation_telepherique_bouton_moyen = 2131231066;

    public static int lieu_alimentation_telepherique_fleche_haut = 2131231067;

    public static int lieu_alimentation_telepherique_fleche_max = 2131231068;

    public static int lieu_alimentation_telepherique_fleche_min = 2131231069;

    public static int lieu_alimentation_telepherique_fleche_moyen = 2131231070;

    public static int lieu_bibliotheque_fond = 2131231071;

    public static int lieu_bibliotheque_ile_savoir_fond_section1 = 2131231072;

    public static int lieu_bibliotheque_ile_savoir_fond_section10 = 2131231073;

    public static int lieu_bibliotheque_ile_savoir_fond_section2 = 2131231074;

    public static int lieu_bibliotheque_ile_savoir_fond_section3 = 2131231075;

    public static int lieu_bibliotheque_ile_savoir_fond_section4 = 2131231076;

    public static int lieu_bibliotheque_ile_savoir_fond_section5 = 2131231077;

    public static int lieu_bibliotheque_ile_savoir_fond_section6 = 2131231078;

    public static int lieu_bibliotheque_ile_savoir_fond_section7 = 2131231079;

    public static int lieu_bibliotheque_ile_savoir_fond_section8 = 2131231080;

    public static int lieu_bibliotheque_ile_savoir_fond_section9 = 2131231081;

    public static int lieu_bibliotheque_ile_savoir_livre_ouvert = 2131231082;

    public static int lieu_cache_prison = 2131231083;

    public static int lieu_canalisation_champ1 = 2131231084;

    public static int lieu_canalisation_champ2 = 2131231085;

    public static int lieu_canalisation_eglise = 2131231086;

    public static int lieu_canalisation_justin = 2131231087;

    public static int lieu_canalisation_village_sans_langage = 2131231088;

    public static int lieu_cercle_incantation_lunes = 2131231089;

    public static int lieu_chambre_invocatoire_chance_equilibree = 2131231090;

    public static int lieu_coffre_fort_barillet = 2131231091;

    public static int lieu_coffre_fort_eclair_fond1 = 2131231092;

    public static int lieu_coffre_fort_eclair_fond2 = 2131231093;

    public static int lieu_coffre_fort_fond = 2131231094;

    public static int lieu_coffre_fort_halo_bleute = 2131231095;

    public static int lieu_constellations1 = 2131231096;

    public static int lieu_constellations10 = 2131231097;

    public static int lieu_constellations11 = 2131231098;

    public static int lieu_constellations12 = 2131231099;

    public static int lieu_constellations13 = 2131231100;

    public static int lieu_constellations14 = 2131231101;

    public static int lieu_constellations15 = 2131231102;

    public static int lieu_constellations16 = 2131231103;

    public static int lieu_constellations17 = 2131231104;

    public static int lieu_constellations18 = 2131231105;

    public static int lieu_constellations19 = 2131231106;

    public static int lieu_constellations2 = 2131231107;

    public static int lieu_constellations20 = 2131231108;

    public static int lieu_constellations21 = 2131231109;

    public static int lieu_constellations22 = 2131231110;

    public static int lieu_constellations23 = 2131231111;

    public static int lieu_constellations24 = 2131231112;

    public static int lieu_constellations3 = 2131231113;

    public static int lieu_constellations4 = 2131231114;

    public static int lieu_constellations5 = 2131231115;

    public static int lieu_constellations6 = 2131231116;

    public static int lieu_constellations7 = 2131231117;

    public static int lieu_constellations8 = 2131231118;

    public static int lieu_constellations9 = 2131231119;

    public static int lieu_constellations_fond = 2131231120;

    public static int lieu_constellations_note = 2131231121;

    public static int lieu_cuve_eau_eau = 2131231122;

    public static int lieu_cuve_eau_entree_basse = 2131231123;

    public static int lieu_cuve_eau_entree_haute = 2131231124;

    public static int lieu_cuve_eau_fond = 2131231125;

    public static int lieu_cuve_eau_superposer = 2131231126;

    public static int lieu_dalle_invocatoire = 2131231127;

    public static int lieu_diapos_eglise_bougeoir_allume = 2131231128;

    public static int lieu_diapos_eglise_bougeoir_allume_avec_cache1 = 2131231129;

    public static int lieu_diapos_eglise_bougeoir_allume_avec_cache2 = 2131231130;

    public static int lieu_diapos_eglise_bougeoir_eteint_avec_cache = 2131231131;

    public static int lieu_diapos_eglise_cache_sur_le_cote = 2131231132;

    public static int lieu_diapos_eglise_diapo1 = 2131231133;

    public static int lieu_diapos_eglise_diapo10 = 2131231134;

    public static int lieu_diapos_eglise_diapo11 = 2131231135;

    public static int lieu_diapos_eglise_diapo12 = 2131231136;

    public static int lieu_diapos_eglise_diapo2 = 2131231137;

    public static int lieu_diapos_eglise_diapo3 = 2131231138;

    public static int lieu_diapos_eglise_diapo4 = 2131231139;

    public static int lieu_diapos_eglise_diapo5 = 2131231140;

    public static int lieu_diapos_eglise_diapo6 = 2131231141;

    public static int lieu_diapos_eglise_diapo7 = 2131231142;

    public static int lieu_diapos_eglise_diapo8 = 2131231143;

    public static int lieu_diapos_eglise_diapo9 = 2131231144;

    public static int lieu_diapos_eglise_faisceau_eclairant = 2131231145;

    public static int lieu_diapos_eglise_fond = 2131231146;

    public static int lieu_diapos_observatoire_bougeoir_allume = 2131231147;

    public static int lieu_diapos_observatoire_bougeoir_cache_allume1 = 2131231148;

    public static int lieu_diapos_observatoire_bougeoir_cache_allume2 = 2131231149;

    public static int lieu_diapos_observatoire_bougeoir_cache_eteint = 2131231150;

    public static int lieu_diapos_observatoire_diapo1 = 2131231151;

    public static int lieu_diapos_observatoire_diapo10 = 2131231152;

    public static int lieu_diapos_observatoire_diapo11 = 2131231153;

    public static int lieu_diapos_observatoire_diapo2 = 2131231154;

    public static int lieu_diapos_observatoire_diapo3 = 2131231155;

    public static int lieu_diapos_observatoire_diapo4 = 2131231156;

    public static int lieu_diapos_observatoire_diapo5 = 2131231157;

    public static int lieu_diapos_observatoire_diapo6 = 2131231158;

    public static int lieu_diapos_observatoire_diapo7 = 2131231159;

    public static int lieu_diapos_observatoire_diapo8 = 2131231160;

    public static int lieu_diapos_observatoire_diapo9 = 2131231161;

    public static int lieu_diapos_observatoire_faisceau = 2131231162;

    public static int lieu_diapos_observatoire_fond = 2131231163;

    public static int lieu_diapos_observatoire_masquer_cache_sur_cote = 2131231164;

    public static int lieu_feuille_justin = 2131231165;

    public static int lieu_fin_domination_icone = 2131231166;

    public static int lieu_fond_code_grille = 2131231167;

    public static int lieu_grotte_allumee = 2131231168;

    public static int lieu_grotte_eteinte = 2131231169;

    public static int lieu_grotte_main_de_feu1 = 2131231170;

    public static int lieu_grotte_main_de_feu2 = 2131231171;

    public static int lieu_horloge = 2131231172;

    public static int lieu_jeu_billes_bille = 2131231173;

    public static int lieu_jeu_billes_fond = 2131231174;

    public static int lieu_jeu_billes_jeton_bleu = 2131231175;

    public static int lieu_jeu_billes_main = 2131231176;

    public static int lieu_jeu_billes_pion = 2131231177;

    public static int lieu_la_breche = 2131231178;

    public static int lieu_livre_bibliotheque1 = 2131231179;

    public static int lieu_livre_bibliotheque10 = 2131231180;

    public static int lieu_livre_bibliotheque11 = 2131231181;

    public static int lieu_livre_bibliotheque12 = 2131231182;

    public static int lieu_livre_bibliotheque13 = 2131231183;

    public static int lieu_livre_bibliotheque14 = 2131231184;

    public static int lieu_livre_bibliotheque15 = 2131231185;

    public static int lieu_livre_bibliotheque2 = 2131231186;

    public static int lieu_livre_bibliotheque3 = 2131231187;

    public static int lieu_livre_bibliotheque4 = 2131231188;

    public static int lieu_livre_bibliotheque5 = 2131231189;

    public static int lieu_livre_bibliotheque6 = 2131231190;

    public static int lieu_livre_bibliotheque7 = 2131231191;

    public static int lieu_livre_bibliotheque8 = 2131231192;

    public static int lieu_livre_bibliotheque9 = 2131231193;

    public static int lieu_main_comptage_2_doigts_femes_droite = 2131231194;

    public static int lieu_main_comptage_2_doigts_femes_gauche = 2131231195;

    public static int lieu_main_comptage_3_doigts_femes_droite = 2131231196;

    public static int lieu_main_comptage_3_doigts_femes_gauche = 2131231197;

    public static int lieu_main_comptage_4_doigts_femes_droite = 2131231198;

    public static int lieu_main_comptage_4_doigts_femes_gauche = 2131231199;

    public static int lieu_main_comptage_fond = 2131231200;

    public static int lieu_main_comptage_petit_doigt_leve_droite = 2131231201;

    public static int lieu_main_comptage_petit_doigt_leve_gauche = 2131231202;

    public static int lieu_main_comptage_poing_ferme_droite = 2131231203;

    public static int lieu_main_comptage_poing_ferme_gauche = 2131231204;

    public static int lieu_momie = 2131231205;

    public static int lieu_monte_charge_fond = 2131231206;

    public static int lieu_monte_charge_levier = 2131231207;

    public static int lieu_peinture_doigts_bouton1_presse = 2131231208;

    public static int lieu_peinture_doigts_bouton2_presse = 2131231209;

    public static int lieu_peinture_doigts_bouton3_presse = 2131231210;

    public static int lieu_peinture_doigts_bouton4_presse = 2131231211;

    public static int lieu_peinture_doigts_dechiree = 2131231212;

    public static int lieu_peinture_doigts_fond = 2131231213;

    public static int lieu_pierre_tombale_fond = 2131231214;

    public static int lieu_pierre_tombale_tuile_abaisser = 2131231215;

    public static int lieu_pierre_tombale_tuile_defunt = 2131231216;

    public static int lieu_pierre_tombale_tuile_je = 2131231217;

    public static int lieu_pierre_tombale_tuile_pierre = 2131231218;

    public static int lieu_pierre_tombale_tuile_vouloir = 2131231219;

    public static int lieu_pierres_invocation = 2131231220;

    public static int lieu_pierres_tournantes_dique1 = 2131231221;

    public static int lieu_pierres_tournantes_dique2 = 2131231222;

    public static int lieu_pierres_tournantes_dique3 = 2131231223;

    public static int lieu_pierres_tournantes_dique4 = 2131231224;

    public static int lieu_pierres_tournantes_fond = 2131231225;

    public static int lieu_pierres_tournantes_trou_document = 2131231226;

    public static int lieu_pierres_tournantes_trou_vide = 2131231227;

    public static int lieu_plage_chemin = 2131231228;

    public static int lieu_plage_marree_basse1 = 2131231229;

    public static int lieu_plage_marree_basse2 = 2131231230;

    public static int lieu_plage_marree_haute = 2131231231;

    public static int lieu_porte_rouillee = 2131231232;

    public static int lieu_postit_fond = 2131231233;

    public static int lieu_serrure = 2131231234;

    public static int lieu_statue = 2131231235;

    public static int lieu_stele = 2131231236;

    public static int lieu_tableau_bord_telepherique_bouton_droit_eteint = 2131231237;

    public static int lieu_tableau_bord_telepherique_bouton_gauche_eteint = 2131231238;

    public static int lieu_tableau_bord_telepherique_fleche_bouton_bas = 2131231239;

    public static int lieu_tableau_bord_telepherique_fleche_bouton_haut = 2131231240;

    public static int lieu_tableau_bord_telepherique_fond = 2131231241;

    public static int lieu_tableau_bord_telepherique_levier_bas = 2131231242;

    public static int lieu_tableau_bord_telepherique_levier_haut = 2131231243;

    public static int lieu_tiroir_dossier = 2131231244;

    public static int lieu_tiroir_fond = 2131231245;

    public static int lieu_tiroir_icone = 2131231246;

    public static int lieu_tiroir_ouvert = 2131231247;

    public static int lire_livre = 2131231248;

    public static int logo = 2131231249;

    public static int papier1 = 2131231263;

    public static int papier2 = 2131231264;

    public static int papier3 = 2131231265;

    public static int personnage_biglette_colere = 2131231266;

    public static int personnage_biglette_fond = 2131231267;

    public static int personnage_biglette_icone = 2131231268;

    public static int personnage_biglette_joie = 2131231269;

    public static int personnage_biglette_neutre = 2131231270;

    public static int personnage_biglette_surprise = 2131231271;

    public static int personnage_biglette_tristesse = 2131231272;

    public static int personnage_chichiteuse_colere = 2131231273;

    public static int personnage_chichiteuse_fond = 2131231274;

    public static int personnage_chichiteuse_icone = 2131231275;

    public static int personnage_chichiteuse_joie = 2131231276;

    public static int personnage_chichiteuse_neutre = 2131231277;

    public static int personnage_chichiteuse_surprise = 2131231278;

    public static int personnage_chichiteuse_tristesse = 2131231279;

    public static int personnage_pispoche_colere = 2131231280;

    public static int personnage_pispoche_fond = 2131231281;

    public static int personnage_pispoche_icone = 2131231282;

    public static int personnage_pispoche_joie = 2131231283;

    public static int personnage_pispoche_neutre = 2131231284;

    public static int personnage_pispoche_surprise = 2131231285;

    public static int personnage_pispoche_tristesse = 2131231286;

    public static int personnage_rouillaude_colere = 2131231287;

    public static int personnage_rouillaude_fond = 2131231288;

    public static int personnage_rouillaude_icone = 2131231289;

    public static int personnage_rouillaude_joie = 2131231290;

    public static int personnage_rouillaude_neutre = 2131231291;

    public static int personnage_rouillaude_surprise = 2131231292;

    public static int personnage_rouillaude_tristesse = 2131231293;

    public static int personnage_vile_motte_colere = 2131231294;

    public static int personnage_vile_motte_fond = 2131231295;

    public static int personnage_vile_motte_icone = 2131231296;

    public static int personnage_vile_motte_joie = 2131231297;

    public static int personnage_vile_motte_neutre = 2131231298;

    public static int personnage_vile_motte_surprise = 2131231299;

    public static int personnage_vile_motte_tristesse = 2131231300;

    public static int personnage_voyante_colere = 2131231301;

    public static int personnage_voyante_fond = 2131231302;

    public static int personnage_voyante_joie = 2131231303;

    public static int personnage_voyante_neutre = 2131231304;

    public static int personnage_voyante_surprise = 2131231305;

    public static int personnage_voyante_tristesse = 2131231306;

    public static int pis_poche_echec_1 = 2131231307;

    public static int pis_poche_echec_2 = 2131231308;

    public static int pis_poche_echec_3 = 2131231309;

    public static int pis_poche_pars_1 = 2131231310;

    public static int pis_poche_pars_2 = 2131231311;

    public static int pis_poche_pars_3 = 2131231312;

    public static int pis_poche_reussi_1 = 2131231313;

    public static int pis_poche_reussi_2 = 2131231314;

    public static int pis_poche_reussi_3 = 2131231315;

    public static int pis_poche_reussi_4 = 2131231316;

    public static int prochaine_section = 2131231317;

    public static int reapparition_carnet_1 = 2131231318;

    public static int reapparition_carnet_2 = 2131231319;

    public static int reapparition_carnet_3 = 2131231320;

    public static int rouillaude_donne_livre1 = 2131231321;

    public static int rouillaude_donne_livre2 = 2131231322;

    public static int rouillaude_donne_livre3 = 2131231323;

    public static int rouillaude_gemme_1 = 2131231324;

    public static int rouillaude_gemme_2 = 2131231325;

    public static int sequence_test1 = 2131231326;

    public static int sequence_test2 = 2131231327;

    public static int splash_bg = 2131231328;

    public static int splash_screen = 2131231329;

    public static int sys_arreter_conversation = 2131231330;

    public static int sys_bas_de_bulle = 2131231331;

    public static int sys_beta_testeur = 2131231332;

    public static int sys_bulle_suivante = 2131231333;

    public static int sys_cadie = 2131231334;

    public static int sys_camera = 2131231335;

    public static int sys_commentaire_betatesteur = 2131231336;

    public static int sys_credits = 2131231337;

    public static int sys_dictionnaire = 2131231338;

    public static int sys_discord = 2131231339;

    public static int sys_document = 2131231340;

    public static int sys_email = 2131231341;

    public static int sys_envoyer = 2131231342;

    public static int sys_etoile = 2131231343;

    public static int sys_filtre = 2131231344;

    public static int sys_filtre_actif = 2131231345;

    public static int sys_fin = 2131231346;

    public static int sys_fin_non_obtenue_icone = 2131231347;

    public static int sys_gallerie = 2131231348;

    public static int sys_generation_conversation_encours = 2131231349;

    public static int sys_haut_de_bulle = 2131231350;

    public static int sys_historique_conversation = 2131231351;

    public static int sys_invoquer_sortilege = 2131231352;

    public static int sys_invoquer_sortilege_actif = 2131231353;

    public static int sys_livre = 2131231354;

    public static int sys_memo = 2131231355;

    public static int sys_micro = 2131231356;

    public static int sys_nouveau = 2131231357;

    public static int sys_parchemin_bas = 2131231358;

    public static int sys_parchemin_fond = 2131231359;

    public static int sys_parchemin_haut = 2131231360;

    public static int sys_partager = 2131231361;

    public static int sys_retour = 2131231362;

    public static int sys_retour_blanc = 2131231363;

    public static int sys_retour_blanc_contour = 2131231364;

    public static int sys_retour_contour = 2131231365;

    public static int sys_sceau_parchemin = 2131231366;

    public static int sys_succes = 2131231367;

    public static int sys_suivant = 2131231368;

    public static int sys_tourner_page = 2131231369;

    public static int sys_traduire = 2131231370;

    public static int sys_voyante = 2131231371;

    public static int triton = 2131231375;

    public static int tuto_bien_viser_case = 2131231376;

    public static int tuto_geste_main_symboles = 2131231377;
  }

  public static final class font {
    private font() {}

    public static int ccmeanwhile = 2131296256;

    public static int ccmeanwhile_bold = 2131296257;

    public static int faux_qinqois = 2131296258;

    public static int felicien_reenie_beanie = 2131296259;

    public static int qinqois = 2131296260;

    public static int shadowintolight = 2131296262;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;
  }

  public static final class raw {
    private raw() {}

    public static int a_call_soul_149262 = 2131755008;

    public static int a_long_way_166385 = 2131755009;

    public static int alumer_feu = 2131755010;

    public static int ambiance_plage = 2131755011;

    public static int ambient_orchestral_piece = 2131755012;

    public static int ambient_soundscape_loop_241810 = 2131755013;

    public static int armenia_291341 = 2131755014;

    public static int arreter_eau = 2131755015;

    public static int beyond_warriorspar_guifrog = 2131755016;

    public static int bouton_tourner = 2131755017;

    public static int calme_meydan_changes = 2131755018;

    public static int caves_dawn_10376 = 2131755019;

    public static int ceramique_entrechoquent = 2131755020;

    public static int chill_and_relax_160707 = 2131755021;

    public static int chill_piano_inspiration_174810 = 2131755022;

    public static int choc_epee = 2131755023;

    public static int cinematic_atmosphere_22136 = 2131755024;

    public static int cinematic_documentary_115669 = 2131755025;

    public static int cinematic_exotic_173068 = 2131755026;

    public static int cjbeards_fireandhhunder = 2131755027;

    public static int clannad_loop_284912 = 2131755028;

    public static int clic = 2131755029;

    public static int clic_changement_ecran = 2131755030;

    public static int clic_feutre = 2131755031;

    public static int clic_retour = 2131755032;

    public static int clic_verre = 2131755033;

    public static int coffre_fort_positionne = 2131755034;

    public static int decouverte_symboles = 2131755035;

    public static int deep_and_chill = 2131755036;

    public static int desert_meditation_258602 = 2131755037;

    public static int desert_mind_310926 = 2131755038;

    public static int desert_whale_159859 = 2131755039;

    public static int dessiner = 2131755040;

    public static int deuslower_medieval_236809 = 2131755041;

    public static int deuslower_mountain_knight_castle_264986 = 2131755042;

    public static int disparition_carnet = 2131755043;

    public static int douleur_forte = 2131755044;

    public static int douleur_legere = 2131755045;

    public static int douleur_moyenne = 2131755046;

    public static int echec_sort = 2131755047;

    public static int eclair_frappe = 2131755048;

    public static int ecoulement_eau = 2131755049;

    public static int ecoulement_tuyau = 2131755050;

    public static int effet_decouverte_symboles = 2131755051;

    public static int electricite_au_loin = 2131755052;

    public static int electronica_trip_206097 = 2131755053;

    public static int elijah_k_chinese_history_259803 = 2131755054;

    public static int entering_the_sadmosphere_275580 = 2131755055;

    public static int ethnic_cinematic_263834 = 2131755056;

    public static int fermeture_telepherique = 2131755057;

    public static int folk_acoustic_music_autumn_rain_152698 = 2131755059;

    public static int forgot_parachute_180461 = 2131755060;

    public static int jabali_fusion_253188 = 2131755061;

    public static int kaiengel_therun = 2131755062;

    public static int kenya_275926 = 2131755063;

    public static int levier_metalique = 2131755064;

    public static int lexin_slow_motion_121841 = 2131755065;

    public static int liecio_mystical_place_258070 = 2131755066;

    public static int lounge_synthwave_206117 = 2131755067;

    public static int lucafrancini_messages_space_226705 = 2131755068;

    public static int lucafrancini_to_the_ends_222983 = 2131755069;

    public static int lumplawanong_278975 = 2131755070;

    public static int m80s_mystical_1332m_54 = 2131755071;

    public static int marche_forestiere = 2131755072;

    public static int marche_forestiere2 = 2131755073;

    public static int marche_foret = 2131755074;

    public static int messages_from_space_226705 = 2131755075;

    public static int metal_barillet = 2131755076;

    public static int metropolitan_186205 = 2131755077;

    public static int mistery_dark_228191 = 2131755078;

    public static int moteur_crachote_et_sarrete = 2131755079;

    public static int moteur_ok = 2131755080;

    public static int mystery_act_176337 = 2131755081;

    public static int new_era_elijah_272874 = 2131755082;

    public static int news_night_191510 = 2131755083;

    public static int ouverture_telepherique = 2131755084;

    public static int ouverture_vieille_porte_bois = 2131755085;

    public static int ouvrir_eau = 2131755086;

    public static int ouvrir_livre = 2131755087;

    public static int papier_deroulle = 2131755088;

    public static int parquet_grince = 2131755089;

    public static int pas_dans_sable = 2131755090;

    public static int persian_lounge_chill_222499 = 2131755091;

    public static int pierre_glisse = 2131755092;

    public static int pierre_releve = 2131755093;

    public static int pion_avancer = 2131755094;

    public static int pion_plastique = 2131755095;

    public static int plaque_bois_tremble = 2131755096;

    public static int porte_close = 2131755097;

    public static int prendre_page = 2131755098;

    public static int prendre_petit_papier = 2131755099;

    public static int progressive_ambiencer_84743 = 2131755100;

    public static int psychedelic_vibes_193387 = 2131755101;

    public static int purple_floyd_electronica_193389 = 2131755102;

    public static int qatar_284806 = 2131755103;

    public static int rain_219935 = 2131755104;

    public static int reapparitio_carnet = 2131755105;

    public static int repose_livre = 2131755106;

    public static int revelation_fin_jardin_secret = 2131755107;

    public static int rockot_cinematic_suspense_173524 = 2131755108;

    public static int rockot_drive_ethnic_breakbeat_238985_et_epic_action_ouverture_245050 = 2131755109;

    public static int saccroupi_foret = 2131755110;

    public static int science_documentary_169621 = 2131755111;

    public static int serenity_ambient_274889 = 2131755112;

    public static int smith_solace_edm_141706 = 2131755113;

    public static int sors_traducteur = 2131755114;

    public static int sortilege_effet1 = 2131755115;

    public static int sortilege_effet2 = 2131755116;

    public static int sortilege_effet3 = 2131755117;

    public static int sortilege_effet4 = 2131755118;

    public static int sortilege_impossible = 2131755119;

    public static int space_cinematic_epic_233130 = 2131755120;

    public static int space_sadness_230378 = 2131755121;

    public static int stylish_deep_electronic_262632 = 2131755122;

    public static int symboles_correct = 2131755123;

    public static int tense_dark_280177 = 2131755124;

    public static int tension_suspense_391972 = 2131755125;

    public static int the_death_supernova_bandersn4tch = 2131755126;

    public static int the_sorrow_123141 = 2131755127;

    public static int thesatyrsdance_167125 = 2131755128;

    public static int this_end_195010 = 2131755129;

    public static int tribal_wind_151631 = 2131755130;

    public static int tuile_deposer = 2131755131;

    public static int tuile_lever = 2131755132;

    public static int unexpected_encounters_269077 = 2131755133;

    public static int upbeat_synthwave_195874 = 2131755134;

    public static int vent = 2131755135;

    public static int verre_tapper = 2131755136;

    public static int video_bibliotheque_ouverture = 2131755137;

    public static int video_canalisation_champ1_tourne = 2131755138;

    public static int video_canalisation_champ2 = 2131755139;

    public static int video_canalisation_cite_sans_langage = 2131755140;

    public static int video_canalisation_eglise = 2131755141;

    public static int video_canalisation_justin = 2131755142;

    public static int video_cercle_invocation_chance_equilibree = 2131755143;

    public static int video_cercle_invocation_chance_equilibree_deviation = 2131755144;

    public static int video_cercle_invocation_deviation_ket_lolo = 2131755145;

    public static int video_coffre_fort_ouvre = 2131755146;

    public static int video_constellation_ouverture = 2131755147;

    public static int video_dalle_invocatoire_retour_u = 2131755148;

    public static int video_descente_monte_charge = 2131755149;

    public static int video_entree_grotte = 2131755150;

    public static int video_gargapenca_part = 2131755151;

    public static int video_la_breche = 2131755152;

    public static int video_ouverture_dalle_eglise = 2131755153;

    public static int video_ouverture_grille = 2131755154;

    public static int video_ouverture_pierre_tombale = 2131755155;

    public static int video_ouverture_porte_prison = 2131755156;

    public static int video_ouverture_statue = 2131755157;

    public static int video_ouverture_tiroir = 2131755158;

    public static int video_pierres_enchantees = 2131755159;

    public static int video_plaque_bois_brule = 2131755160;

    public static int video_porte_ouvertue = 2131755161;

    public static int video_porte_secrete_mur_peinture_doigts = 2131755162;

    public static int video_telepherique = 2131755163;

    public static int video_trou_bleu_calme = 2131755164;

    public static int video_trou_noir_furieux = 2131755165;

    public static int voix_astrologue_incomprehensible_1 = 2131755166;

    public static int voix_astrologue_incomprehensible_2 = 2131755167;

    public static int voix_astrologue_incomprehensible_3 = 2131755168;

    public static int voix_copli_incomprehensible_1 = 2131755169;

    public static int voix_copli_incomprehensible_2 = 2131755170;

    public static int voix_copli_incomprehensible_3 = 2131755171;

    public static int voix_gardes_incomprehensibles1 = 2131755172;

    public static int voix_gardes_incomprehensibles2 = 2131755173;

    public static int voix_gardes_incomprehensibles3 = 2131755174;

    public static int voix_incomprehensible_pretre_1 = 2131755175;

    public static int voix_incomprehensible_pretre_2 = 2131755176;

    public static int voix_incomprehensible_pretre_3 = 2131755177;

    public static int voix_marchand_incomprehensible_1 = 2131755178;

    public static int voix_marchand_incomprehensible_2 = 2131755179;

    public static int voix_marchand_incomprehensible_3 = 2131755180;

    public static int voix_pretresse_incomprehensible_1 = 2131755181;

    public static int voix_pretresse_incomprehensible_2 = 2131755182;

    public static int voix_pretresse_incomprehensible_3 = 2131755183;

    public static int war_is_over_291929 = 2131755184;

    public static int whoosh = 2131755185;

    public static int wide_flower_332274 = 2131755186;

    public static int wide_spaces_196186 = 2131755187;

    public static int woosh_aspiration = 2131755188;

    public static int ww = 2131755189;

    public static int zombie_voodoo_196188 = 2131755190;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131820574;

    public static int games_app_id = 2131820657;
  }

  public static final class style {
    private style() {}

    public static int Theme_Qinqo2 = 2131886390;

    public static int Theme_Qinqo2_Launch = 2131886391;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int file_paths = 2132017154;
  }
}
