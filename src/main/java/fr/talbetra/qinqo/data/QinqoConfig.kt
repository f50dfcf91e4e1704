/*
 * Central compile-time constants: timings in milliseconds, the comic's id, external links and the
 * app's server endpoints. It also provides url(), which can redirect a server URL at runtime
 * through a system property. Nothing here holds state.
 */
package fr.talbetra.qinqo.data

object QinqoConfig {
    /**
     * All _MS values are milliseconds as Long: 500 ms here, 10 s for the throttle and 3 s for the
     * jukebox fade below.
     */
    const val OCR_INTERVAL_MS = 500L
    const val SYMBOLE_DEJA_COLLECTE_THROTTLE_MS = 10_000L
    const val ID_BD_QINQO = 1
    const val LIEN_QINQO_SITE = "https://www.auteur-bd.example/qinqo"
    const val LIEN_AMAZON = "https://www.amazon.fr/dp/B0HN7MFTN9"
    const val LIEN_BEDETHEQUE = "https://www.bedetheque.com/BD-Qinqo-La-BD-interactive-544972.html#poster-avis"
    const val LIEN_BABELIO = "https://www.babelio.com/livres/Auteur-Qinqo-La-BD-interactive/2133222"
    const val LIEN_BOUTIQUE_QINQO = "https://www.auteur-bd.example"
    const val LIEN_DEMO_QINQO = "https://www.auteur-bd.example/obtenir_qinqo_demo.php"
    const val LIEN_ACHETER_QINQO = "https://www.auteur-bd.example/qinqo"
    const val LIEN_PLAY_STORE = "https://www.auteur-bd.example/qinqo-app.php"
    const val LIEN_DISCORD_QINQO = "https://discord.gg/TSm4vyQ7yw"
    const val LIEN_FORMULAIRE_BETA_TESTEUR = "https://docs.google.com/forms/d/e/1FAIpQLSdIMj3KDMY-DJvfYJ7HDbWNwWozZTPrNeTmwfpedwa5n4QDLA/viewform"
    const val BASE_URL_QINQO = "https://www.auteur-bd.example/"
    const val BASE_URL_DEDICACES_IMAGES = "https://www.auteur-bd.example/dedicaces/"
    /**
     * Endpoints are concatenated from BASE_URL_QINQO at compile time, so changing that base moves
     * all seven. At runtime they are redirected only when a caller passes them through url().
     */
    const val ENDPOINT_STATS_UTILISATION = BASE_URL_QINQO + "ajouter_stat_utilisation.php"
    const val ENDPOINT_NEWSLETTER = BASE_URL_QINQO + "newsletter_inscription.php"
    const val ENDPOINT_COORDONNEES_DEBUG = BASE_URL_QINQO + "coordonne_mode_debug.php"
    const val ENDPOINT_FOURNISSEUR_CLE_API = BASE_URL_QINQO + "fournisseur_cle_api.php"
    const val ENDPOINT_COMMENTAIRE_BETA_TESTEUR = BASE_URL_QINQO + "commentaire_beta_testeur.php"
    const val ENDPOINT_DEDICACE = BASE_URL_QINQO + "dedicace.php"
    const val ENDPOINT_DEMANDE_DEDICACE = BASE_URL_QINQO + "demande_dedicace.php"
    const val BASE_URL_OPENAI = "https://api.openai.com/"

    /**
     * The one setting that points the app's servers elsewhere: the system property qinqo.serveur (a
     * scheme, host and port, e.g. http://127.0.0.1:8080) replaces those of every server URL. With
     * nothing set, the URLs are the code's own.
     */
    fun url(adresse: String): String =
        System.getProperty("qinqo.serveur")?.let { adresse.replaceFirst(Regex("^https?://[^/]+"), it) } ?: adresse
    const val JUKEBOX_FADE_DURATION_MS = 3_000L
    /**
     * This has the same value as the default of OpenAIService.maxTokenHistory, but it is a
     * separate constant, so editing one leaves the other unchanged.
     */
    const val OPENAI_MAX_TOKEN_HISTORY = 2_000
}
