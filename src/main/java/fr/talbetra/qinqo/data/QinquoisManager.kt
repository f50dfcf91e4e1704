package fr.talbetra.qinqo.data

/**
 * Gestionnaire pour les nombres qinqois et leurs conversions
 */
object QinquoisManager {
    
    /**
     * Liste des caractères qinqois représentant les nombres de 0 à 29
     */
    private val nombresQinquois = listOf(
        '3',  // 🔢 Nombre 0
        '\u00C0',  // 🔢 Nombre 1
        '\u00C1',  // 🔢 Nombre 2
        '\u00C2',  // 🔢 Nombre 3
        '\u00C3',  // 🔢 Nombre 4
        '\u00C4',  // 🔢 Nombre 5
        '\u00C5',  // 🔢 Nombre 6
        '\u00C6',  // 🔢 Nombre 7
        '\u00C7',  // 🔢 Nombre 8
        '\u00C8',  // 🔢 Nombre 9
        '\u00C9',  // 🔢 Nombre 10
        '\u00CA',  // 🔢 Nombre 11
        '\u00CB',  // 🔢 Nombre 12
        '\u00CC',  // 🔢 Nombre 13
        '\u00CD',  // 🔢 Nombre 14
        '\u00CE',  // 🔢 Nombre 15
        '\u00CF',  // 🔢 Nombre 16
        '\u00D0',  // 🔢 Nombre 17
        '\u00D1',  // 🔢 Nombre 18
        '\u00D2',  // 🔢 Nombre 19
        '\u00D3',  // 🔢 Nombre 20
        '\u00D4',  // 🔢 Nombre 21
        '\u00D5',  // 🔢 Nombre 22
        '\u00D6',  // 🔢 Nombre 23
        '\u00D7',  // 🔢 Nombre 24
        '\u00D8',  // 🔢 Nombre 25
        '\u00D9',  // 🔢 Nombre 26
        '\u00DA',  // 🔢 Nombre 27
        '\u00DB',  // 🔢 Nombre 28
        '\u00DC')  // 🔢 Nombre 29

    /**
     * Récupère la liste des nombres qinqois
     */
    fun getNombresQinquois(): List<Char> {
        // The list is exposed as a read-only List. Index i holds the symbol for value i, so its
        // size (30) is the base used by nombreDecimal2Qinqois.
        return nombresQinquois
    }
    
    /**
     * Convertit un nombre décimal (0-899) en nombre qinqois
     * Pour les nombres >= 30, utilise une notation positionnelle base 30
     */
    fun nombreDecimal2Qinqois(number: Int): String {
        // Values from 30 to 899 come out as two symbols, high digit first. For example, 45 = 1 ×
        // 30 + 15 gives symbol 1 then symbol 15, and 899 gives symbol 29 twice.
        if (number < 0 || number >= nombresQinquois.size) {
            val quotient = number / nombresQinquois.size
            val remainder = number % nombresQinquois.size

            return buildString {
                if (quotient in 0 ..<nombresQinquois.size) {
                    append(nombresQinquois[quotient])
                }
                if (remainder in 0..<nombresQinquois.size) {
                    append(nombresQinquois[remainder])
                }
            }
        }
        
        // Pour 0-29, une seule valeur
        return nombresQinquois[number].toString()
    }
}
