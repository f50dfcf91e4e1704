/*
 * Shows a place's spell book: the selected spell's details, an invoke button and the list of known
 * spells. A MutableState<Boolean> owned by the caller switches the whole panel to
 * SortilegeInvoquer in place mode, and that composable's close callback switches it back. Which
 * spell is selected is read from the view model's UI state both for the details and for the row
 * highlighting.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons

/**
 * Livre de sortilèges d'un lieu : la liste des sortilèges connus, la formule du sortilège choisi et
 * le bouton d'invocation. Pendant une invocation (sortilegeEnCours, tenu par le lieu pour que le
 * retour le referme), le panneau montre l'invocation du lieu.
 */
@Composable
fun SortilegePanneau(
    sortileges: List<Sortilege>,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    sortilegeEnCours: MutableState<Boolean>,
    isSimplifiee: Boolean = false
) {
    // While an invocation is running the book is replaced entirely. depuisLieu suppresses the
    // invocation's own background and back button, and onFermer lowers the caller's flag to bring
    // the book back.
    if (sortilegeEnCours.value) {
        SortilegeInvoquer(
            viewModel,
            navController,
            depuisLieu = true,
            onFermer = { sortilegeEnCours.value = false }
        )
        return
    }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Draws nothing when no spell is selected, but the button and list still appear.
        DetailSortilege(viewModel.uiState.value.sortilegeCourant, isSimplifiee)
        // The switch to invocation is handed to jouerBruit as its lambda, so it happens when the
        // jukebox runs that lambda, not inside onClick itself.
        Button(
            onClick = { viewModel.jukebox.jouerBruit(R.raw.clic) { sortilegeEnCours.value = true } },
            modifier = Modifier
                .padding(8.dp)
                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
        ) {
            Text("Invoquer un sortilège")
        }
        // The list is drawn under the details and button, in the same column.
        TableauSortilegesAcquis(sortileges, viewModel)
    }
}

/**
 * Formule (et description, sauf en version simplifiée) du sortilège affiché.
 */
@Composable
internal fun ColumnScope.DetailSortilege(sortilege: Sortilege?, isSimplifiee: Boolean) {
    // Returns early on null, leaving the surrounding column unchanged.
    if (sortilege == null) return
    Text(
        text = sortilege.nom,
        style = MaterialTheme.typography.titleLarge,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = sortilege.formule,
        fontSize = 18.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
    // The simplified version shows only the name and the formula.
    if (!isSimplifiee) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = sortilege.description,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
    }
}

/**
 * Liste des sortilèges ; le sortilège affiché est celui de l'état UI.
 */
@Composable
fun TableauSortilegesAcquis(sortileges: List<Sortilege>, viewModel: QinqoViewModel?) {
    // viewModel may be null, as in the preview; then nothing is selected and no row is
    // highlighted.
    val selected = viewModel?.uiState?.value?.sortilegeCourant
    val contenu = SortilegesItemContent(sortileges, selected, viewModel)
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // One item per spell; the key and content type are built by helpers that receive the same
        // list, and the row content is looked up by index.
        items(
            count = sortileges.size,
            key = SortilegesItemsKey({ it.nom }, sortileges),
            contentType = SortilegesItemsContentType(SortilegesItemsNullKey, sortileges)
        ) { index -> contenu(this, index) }
    }
}

@Composable
fun SortilegeItemRow(sortilege: Sortilege, isSelected: Boolean, onClick: () -> Unit) {
    // The background is applied before the border and the click area, and the final padding comes
    // after clickable, so the whole padded row responds to taps.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
            .background(
                if (isSelected) MaterialTheme.colorScheme.primary else Color.Black.copy(alpha = 0.4f),
                RoundedCornerShape(cornerRadiusBoutons)
            )
            .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
            .clickable(onClick = onClick)
            .padding(8.dp)
    ) {
        // The icon comes from the spell's drawable resource at a fixed 48 dp.
        Image(
            painter = painterResource(sortilege.icone),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The selected row uses onPrimary to contrast with its primary background; other rows use
        // white on translucent black.
        Text(
            text = sortilege.nom,
            color = if (isSelected) MaterialTheme.colorScheme.onPrimary else Color.White,
            fontSize = 18.sp
        )
    }
}

@Preview
@Composable
fun PreviewTableauSortileges() {
    ComposableSingletonsSortilegePanneauKt.apercuTableauSortileges()
}
