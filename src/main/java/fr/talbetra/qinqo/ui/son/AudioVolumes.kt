/*
 * Supplies a volume multiplier for each music track and each sound effect, read from two fixed
 * maps: music is keyed by track name and effects by raw resource id. Both lookups clamp the stored
 * value and fall back to a constant, so a null name or an unlisted id still yields a usable volume
 * instead of an error. Music keys are compared with the same strings that Musique.nom carries, so
 * a name spelled differently from its musiquesReferenciel key gets the default volume.
 */
package fr.talbetra.qinqo.ui.son

import fr.talbetra.qinqo.R

/**
 * Read-only: both maps come from mapOf and nothing here changes them, so a given key gives the
 * same volume on every call.
 */
object AudioVolumes {

    // --- 🎼 MUSIQUES D'AMBIANCE ET TYPES ---
    // Les clés sont les noms des musiques (cf. Musique.get(nom) ou l'attribut 'nom').
    // 1.0f correspond au volume spécifique par défaut ; la valeur est bornée entre 0 et 1.
    fun musique(nom: String?): Float = nom?.let { musiques[it]?.coerceIn(0f, 1f) } ?: DEFAULT_MUSIC_VOLUME

    // --- 🔊 BRUITAGES ---
    // Clés Int : les IDs de ressources (R.raw...).
    // 1.0f est une valeur de volume par défaut.
    fun bruitage(resId: Int): Float = bruitages[resId]?.coerceIn(0f, 1f) ?: DEFAULT_SFX_VOLUME

    /**
     * Used both for musique(null) and for a name missing from musiques; for example
     * musique("inconnu") returns 1.0 and raises no lookup error.
     */
    private const val DEFAULT_MUSIC_VOLUME = 1.0f
    /**
     * Returned by bruitage for any resource id not listed in bruitages.
     */
    private const val DEFAULT_SFX_VOLUME = 1.0f

    /**
     * Keys must match the caller's string exactly, accents included; the Unicode escapes here
     * equal the literal accented characters. Because musique() clamps on read, a stored 1.5f would
     * come back as 1.0 and -0.2f as 0.
     */
    val musiques: Map<String, Float> = mapOf(
        "Meydan calme cristallin" to 1f,
        "Effet d\u00e9couverte symbole" to 1f,
        "Chill and Relax Abydos_Music" to 1f,
        "Deep and Chill" to 1f,
        "I forgot my parachute Abydos_Music" to 1f,
        "Mystere bip" to 1f,
        "Psychedelic Vibes Abydos_Music" to 1f,
        "Purple Floyd Electronica Abydos_Music" to 1f,
        "This is the end Abydos_Music" to 1f,
        "Myst\u00e8re Upbeat Synthwave Abydos_Music" to 1f,
        "Exploration Champetre Country Abydos_Music" to 1f,
        "Zombie Voodoo Abydos_Music" to 1f,
        "Fantomatique Electronica Trip Abydos_Music" to 1f,
        "Lounge Synthwave Abydos_Music" to 1f,
        "Ambient Inspiring Soundscape - Loop Abydos_Music" to 1f,
        "Medieval Clannad - Loop Abydos_Music" to 1f,
        "Triste m\u00e9lancolique Wide Flower Fields AudioCoffee" to 1f,
        "Buccolique Cinematic Documentary Lexin_Music" to 1f,
        "Whispers of the Desert Wind Lexin_Music" to 1f,
        "Desert Meditation Compositeur_Un" to 1f,
        "Deprimant Desert Whale Compositeur_Deux" to 1f,
        "desert of mind Harumachi Music" to 1f,
        "Tense Dark Atmosphere Universfield" to 1f,
        "Caves of Dawn Compositeur_Trois" to 1f,
        "Joyeux Metropolitan Instrumental folk_acoustic_music" to 1f,
        "thesatyrsdance Compositeur_Quatre" to 1f,
        "Progressive Ambiencer Compositeur_Quatre" to 1f,
        "A call to the soul folk_acoustic_music" to 1f,
        "Serenity in Floating (chill cinematic ambient) Compositeur_Cinq" to 1f,
        "A Long Way Compositeur_Six" to 1f,
        "The Sorrow II - Tribal Theme 01 Zen_Man" to 1f,
        "Tribal Wind SPmusic" to 1f,
        "Smith Solace EDM Mix SmithSolace" to 1f,
        "Science Documentary Lexin_Music" to 1f,
        "Chill Piano Inspiration Corporate Rockot" to 1f,
        "Drive Ethnic Breakbeat Rockot" to 1f,
        "Space Cinematic Epic Rockot" to 1f,
        "Mystique Cinematic Exotic Rockot" to 1f,
        "christaline entering the sadmosphere Compositeur_Quatre" to 1f,
        "Rain SunnyScy" to 1f,
        "Mystery Act Sonican" to 1f,
        "War Is Over Compositeur_Sept" to 1f,
        "Kenya Compositeur_Sept" to 1f,
        "Qatar Compositeur_Sept" to 1f,
        "Armenia Compositeur_Sept" to 1f,
        "Persian Lounge Chill Compositeur_Huit" to 1f,
        "Messages From Space (Sci-Fi Cinematic Trailer) Compositeur_Huit" to 1f,
        "Space Sadness Compositeur_Huit" to 1f,
        "Stylish Deep Electronic Compositeur_Neuf" to 1f,
        "Mystic cristallin 80s Mystical Stranger Things The_Mountain" to 1f,
        "Mistery, dark mellow m\u00e9lody, voice and sound. Female voice. Rigel_Vega" to 1f,
        "Tension Suspense Background Music lkoliks" to 1f,
        "LUMPLAWANONG GanjhotChamploo" to 1f,
        "Jabali - Breakbeat Of Africa / African Tribe Electronic Fusion Rockot" to 1f,
        "Ethnic Cinematic Epic Hip - Hop (Welcome to the Planet) Rockot" to 1f,
        "Amour Cinematic Atmosphere Score 2 Musictown" to 1f,
        "Autumn rain folk_acoustic_music" to 1f,
        "Rockot sinistre Suspens" to 1f,
        "R\u00e9ussite traduction symbole" to 1f,
        "Symboles d\u00e9tect\u00e9s" to 1f,
        "Lieco Mystic Diapos" to 1f,
    )

    // --- Catégorie : 🔊 BRUITAGES ---
    // Clés Int = IDs de ressources Android (R.raw.nom_du_son).
    val bruitages: Map<Int, Float> = mapOf(
        R.raw.bouton_tourner to 1f,
        R.raw.levier_metalique to 1f,
    )
}
