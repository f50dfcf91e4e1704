/*
 * Shows the player's spell book over a background image: the current spell with a button to the
 * invocation screen, then the known spells, or a message when there are none. A background is
 * drawn at random on entry only if none is held in the view model, so it is kept across
 * recomposition and returns from other screens. The back button clears it before leaving, so the
 * next visit draws a new one.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons

/**
 * Livre de sortilèges de l'accueil : les sortilèges du joueur, la formule de celui qui est choisi,
 * et le passage à l'écran d'invocation.
 */
@Composable
fun AccueilSortileges(viewModel: QinqoViewModel, navController: QinqoNavController) {
    // observeAsState supplies a fresh EtatJoueur until the LiveData has a value, and recomposes
    // the screen on each later change.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())

    // Un fond tiré au hasard, gardé jusqu'au retour à l'accueil
    LaunchedEffect(Unit) {
        // The null check keeps a background already chosen, for example on coming back from the
        // invocation screen, instead of drawing a new one each time this screen enters
        // composition.
        if (viewModel.currentFondSortileges() == null) viewModel.setFondSortilegesRandom()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .windowInsetsPadding(WindowInsets.systemBars)
    ) {
        // Until a background is set nothing is drawn here, and the black background of the Box
        // shows through.
        viewModel.currentFondSortileges()?.let { fond ->
            Image(
                painter = painterResource(fond),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp, top = 72.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                    .padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The shown spell is read from uiState at composition time, while the list below
                // comes from the observed etatJoueur.
                DetailSortilege(viewModel.uiState.value.sortilegeCourant, false)
                Button(
                    onClick = {
                        viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                            navController.allerA(Screen.sortileges_invoquer)
                        }
                    },
                    modifier = Modifier
                        .padding(8.dp)
                        .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                ) {
                    Text("Invoquer un sortilège")
                }
            }
            // An empty list shows this message in place of the table.
            if (etatJoueur.sortilegesConnus.isEmpty()) {
                Text(
                    text = "Aucun sortilège pour le moment.",
                    color = Color.White,
                    fontSize = 20.sp,
                    modifier = Modifier.padding(16.dp)
                )
            } else {
                TableauSortilegesAcquis(etatJoueur.sortilegesConnus, viewModel)
            }
        }

        BoutonRetour(
            viewModel.isRetourBlancForCurrentFond(),
            {
                // The background is cleared before navigating back, so the LaunchedEffect above
                // draws a new one on the next visit.
                viewModel.clearFondSortileges()
                navController.retour()
            },
            viewModel,
            "sortileges",
            Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.TopStart)
        )
    }
}
