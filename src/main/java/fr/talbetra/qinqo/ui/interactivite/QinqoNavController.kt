/*
 * Keeps a navigation stack for Compose. The current screen is held in a MutableState so readers of
 * currentScreen recompose when it changes. Earlier screens are stored in the list passed in:
 * allerA pushes onto it, the retour methods pop from it, and an empty history falls back to
 * Screen.accueil.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

class QinqoNavController(
    startScreen: Screen = Screen.accueil,
    historique: MutableList<Screen> = mutableListOf(),
){
    private val _currentScreen: MutableState<Screen> = mutableStateOf(startScreen)

    /**
     * The caller's list is stored, not copied, so that list and historique see the same pushes and
     * pops.
     */
    private val mutableHistorique = historique
    val historique: List<Screen>
        get() = mutableHistorique

    val currentScreen: State<Screen>
        get() = _currentScreen

    fun allerA(screen: Screen, ajouterHistorique: Boolean = true) {
        // Screens are compared by itineraire, so navigating to the current route pushes nothing.
        if (_currentScreen.value.itineraire == screen.itineraire) {
            return
        }

        if (ajouterHistorique) {
            mutableHistorique += _currentScreen.value
        }

        _currentScreen.value = screen
    }

    fun retour() {
        if (mutableHistorique.isNotEmpty()) _currentScreen.value = mutableHistorique.removeAt(mutableHistorique.lastIndex)
        else retourAccueil()
    }

    fun retourJusqua(screen: Screen) {
        // Pops entries until screen is on top. For example, history [A, B, C] with screen A pops C
        // and B, leaving [A]; A is then popped and shown, leaving [].
        while (mutableHistorique.isNotEmpty() && mutableHistorique.last() != screen) mutableHistorique
            .removeAt(mutableHistorique.lastIndex)

        if (mutableHistorique.isNotEmpty()) {
            _currentScreen.value = mutableHistorique.removeAt(mutableHistorique.lastIndex)
        } else {
            // Si l'historique est vide ou que screen n'y est pas, on reste sur screen
            _currentScreen.value = screen
        }
    }

    fun retourAccueil() {
        _currentScreen.value = Screen.accueil
        mutableHistorique.clear()
    }

    fun currentScreenValue(): Screen {
        return _currentScreen.value
    }
}
