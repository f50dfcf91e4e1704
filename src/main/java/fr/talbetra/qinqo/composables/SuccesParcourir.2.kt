package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

// Tab contents: one Tab per label, the selected one highlighted.
@Composable
private fun SuccesParcourirTabsRow(
    onglets: List<String>,
    formeOnglet: CutCornerShape,
    modele: QinqoViewModel?,
    ongletSelectionne: State<Int>
) {
    // The position in onglets is the index stored as the selected tab. An out-of-range selection
    // highlights no tab, and an empty list draws nothing.
    onglets.forEachIndexed { index, onglet ->
        val isSelected = ongletSelectionne.value == index

        val containerColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
        }

        val contentColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        // Both content colors get the same value because contentColor already depends on
        // isSelected. The shadow comes before clip, with clip = false, so it stays outside the cut
        // corners.
        Tab(

            selected = isSelected,
            modifier = Modifier
                .padding(start = 6.dp, top = 8.dp, end = 6.dp)
                .shadow(
                    elevation = if (isSelected) 4.dp else 1.dp,
                    shape = formeOnglet,
                    clip = false
                )
                .clip(formeOnglet)
                .background(containerColor)
                .border(
                    width = 1.dp,
                    color = contentColor,
                    shape = formeOnglet
                ),
            onClick = {
                    // Interaction : feedback sonore
                    modele?.jukebox?.jouerBruit(
                        R.raw.clic_feutre
                    ) {
                        // The tab only changes inside the callback given to jouerBruit, so
                        // selection relies on that call invoking it. With no view model or no
                        // jukebox, a click changes nothing.
                        modele.setOngletSucces(index)
                    }
            },

            selectedContentColor = contentColor,
            unselectedContentColor = contentColor,

            text = {
                Text(
                    text = onglet,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = contentColor
                    ),
                    textAlign = TextAlign.Center
                )
            }
        )
    }
}

/**
 * Replaces whatever success was shown before with it.
 */
internal fun SuccesParcourirTabClickSucces(
    succesAffiche: MutableState<Succes?>,
    it: Succes
) {
    succesAffiche.value = it
}

/**
 * Draws the same tabs as SuccesParcourirTabsRow and also writes its clicks to setOngletSucces.
 */
@Composable
internal fun SuccesParcourirSecondTabsRow(
    onglets: List<String>,
    formeOnglet: CutCornerShape,
    modele: QinqoViewModel?,
    ongletSelectionne: State<Int>
) {
    onglets.forEachIndexed { index, onglet ->
        val isSelected = ongletSelectionne.value == index

        val containerColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
        }

        val contentColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        Tab(
            selected = isSelected,
            modifier = Modifier
                .padding(start = 6.dp, top = 8.dp, end = 6.dp)
                .shadow(
                    elevation = if (isSelected) 4.dp else 1.dp,
                    shape = formeOnglet,
                    clip = false
                )
                .clip(formeOnglet)
                .background(containerColor)
                .border(
                    width = 1.dp,
                    color = contentColor,
                    shape = formeOnglet
                ),
            onClick = {
                modele?.jukebox?.jouerBruit(
                    R.raw.clic_feutre
                ) {
                    // As in the first row, the selected tab is set only from the jouerBruit
                    // callback and is skipped when modele or its jukebox is null.
                    modele?.setOngletSucces(index)
                }
            },
            selectedContentColor = contentColor,
            unselectedContentColor = contentColor,
            text = {
                Text(
                    text = onglet,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = contentColor
                    ),
                    textAlign = TextAlign.Center
                )
            }
        )
    }
}
