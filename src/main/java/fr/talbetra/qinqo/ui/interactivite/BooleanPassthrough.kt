package fr.talbetra.qinqo.ui.interactivite

/** awaitVideoReadyFor → renvoie le booléen tel quel. */
internal class BooleanPassthrough {
    suspend operator fun invoke(valeur: Boolean): Boolean {
        // The result is exactly the argument received.
        return valeur
    }
}
