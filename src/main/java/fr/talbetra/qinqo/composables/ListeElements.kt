/*
 * Builds a header-topped grid of clickable tiles plus the square tiles that show a Personnage,
 * Lieu, Document or Classeur entry. ItemGrid asks the view model for the scroll position saved
 * under scrollKey, seeds the grid state with it and writes every later position back under the
 * same key, so each list reopens where it was left. Each grid cell is rendered by
 * ItemGridItemContent, which also receives the click callback. The four tile composables share one
 * layout and differ only in which model supplies the icone and nom shown.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.data.model.Classeur
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

/**
 * Default label size for every tile, turned into sp at each Text.
 */
val defautFontSize = 14
/**
 * Default width of the black label outline. Stroke takes it in pixels and centres it on the glyph
 * edges, so after the white fill is drawn on top about half of it shows as outline: 7.5 px at the
 * default.
 */
val defautstrokeWidth = 15f
/**
 * Default border width around each tile, drawn in LightWhiteBorder.
 */
val defautBordureEncart = 1.dp

/**
 * Shows EnteteAccueil above a lazy grid of items and keeps that grid's scroll position in the view
 * model per scrollKey. Grids with different keys therefore never overwrite each other's saved
 * position.
 */
@Composable
fun ItemGrid(
    items: List<GridItemData>,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    scrollKey: String, // clé unique pour sauvegarder la position
    onItemClick: (GridItemData) -> Unit
) {
    // Only used as the initial values of the state below. Once the state exists, later changes to
    // the stored position do not move it.
    val scrollPosition = viewModel.getItemGridScrollPosition(scrollKey)
    // key(scrollKey) drops the remembered state when the key changes. Switching to another list
    // then builds a fresh state seeded from that list's saved position instead of keeping the
    // previous list's scroll.
    val listState = key(scrollKey) {
        rememberLazyGridState(
            initialFirstVisibleItemIndex = scrollPosition.firstVisibleItemIndex,
            initialFirstVisibleItemScrollOffset = scrollPosition.firstVisibleItemScrollOffset
        )
    }
    val etatJoueurValue by viewModel.etatJoueur.observeAsState(EtatJoueur())
    // remember keeps one TutorialRegistry for this composition, so the header gets the same
    // instance on every recomposition.
    val registry = remember { TutorialRegistry() }
    
    
    // Sauvegarder la position de scroll
    LaunchedEffect(listState, scrollKey) {
        // snapshotFlow re-reads both values when the grid scrolls and emits only when the pair
        // differs from the last one. The effect restarts whenever listState or scrollKey changes,
        // so positions are always written under the key that owns the current state.
        snapshotFlow { 
            listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset 
        }
        .collect(ItemGridScrollCollector(viewModel, scrollKey))
    }
    
    // Insets padding keeps both the header and the grid clear of the status and navigation bars.
    Column(
        modifier = Modifier.windowInsetsPadding(WindowInsets.systemBars)
    ) {
        // The header sits outside the grid, so it stays fixed while the grid scrolls.
        EnteteAccueil(viewModel, navController, registry)

        // Adaptive fits as many columns of at least 150 dp as the width allows. For example, a 360
        // dp screen leaves 344 dp after the 8 dp padding on each side, which gives 2 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            state = listState
        ) {
            // No key lambda is passed, so cells are tracked by index. The content for each index
            // comes from ItemGridItemContent, invoked with this grid item scope.
            items(items.size, contentType = ItemGridContentTypeAt(ItemGridNoKey, items)) { index ->
                ItemGridItemContent(items, viewModel, onItemClick).invoke(this, index)
            }
        }
    }
}

/**
 * Square card showing a Personnage's icon cropped to fill it, with its name outlined at the
 * bottom. The whole card calls onItemClick when tapped.
 */
@Composable
fun GridItemPersonnage(
    personnage: Personnage,
    onItemClick: () -> Unit,
    fontSize : Int = defautFontSize,
    strokeWidth: Float = defautstrokeWidth
) {

    // Modifier order matters here. fillMaxWidth then aspectRatio(1f) makes the height equal the
    // cell width. The shadow comes before clip and so is drawn outside the rounded shape. Placing
    // clickable after clip keeps the touch ripple inside the rounded corners.
    Box(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(
                elevation = 20.dp,
                shape = RoundedCornerShape(cornerRadiusBoutons),
                clip = false
            )
            .clip(RoundedCornerShape(cornerRadiusBoutons))
            .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(cornerRadiusBoutons))
            .border(
                defautBordureEncart,
                LightWhiteBorder,
                RoundedCornerShape(cornerRadiusBoutons)
            )
            .clickable { onItemClick() }
    ) {
        // Ton élément
        Image(
            painter = painterResource(personnage.icone),
            contentDescription = personnage.nom,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Le texte en bas
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // First of two stacked copies of the name: a black stroke-only pass drawn underneath.
            Text(
                text = personnage.nom,
                color = Color.Black,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = LocalTextStyle.current.copy(
                    drawStyle = Stroke(
                        width = strokeWidth,
                        miter = 10f,
                        join = StrokeJoin.Round
                    )
                )
            )

            // The white fill is drawn over the stroke at the same position, leaving the outer half
            // of the stroke visible as a black outline.
            Text(
                text = personnage.nom,
                color = Color.White,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Same card as GridItemPersonnage, filled from a Lieu's icone and nom.
 */
@Composable
fun GridItemLieu(
    lieu: Lieu,
    onItemClick: () -> Unit,
    fontSize : Int = defautFontSize,
    strokeWidth: Float = defautstrokeWidth
) {

    // Same modifier chain as the Personnage card: square cell, shadow outside the clip, ripple
    // clipped to the rounded shape.
    Box(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(
                elevation = 20.dp,
                shape = RoundedCornerShape(cornerRadiusBoutons),
                clip = false
            )
            .clip(RoundedCornerShape(cornerRadiusBoutons))
            .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(cornerRadiusBoutons))
            .border(
                defautBordureEncart,
                LightWhiteBorder,
                RoundedCornerShape(cornerRadiusBoutons)
            )
            .clickable { onItemClick() }
    ) {
        // Ton élément
        Image(
            painter = painterResource(lieu.icone),
            contentDescription = lieu.nom,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Le texte en bas
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Black outline pass, sized by strokeWidth in pixels.
            Text(
                text = lieu.nom,
                color = Color.Black,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = LocalTextStyle.current.copy(
                    drawStyle = Stroke(
                        width = strokeWidth,
                        miter = 10f,
                        join = StrokeJoin.Round
                    )
                )
            )

            // White fill on top of the outline pass. Both copies must keep the same fontSize and
            // weight or the outline no longer lines up.
            Text(
                text = lieu.nom,
                color = Color.White,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Same card as GridItemPersonnage, filled from a Document's icone and nom.
 */
@Composable
fun GridItemDocument(
    document: Document,
    onItemClick: () -> Unit,
    fontSize : Int = defautFontSize,
    strokeWidth: Float = defautstrokeWidth
) {

    // Square, shadowed, rounded, bordered and clickable, in the same order as the other tiles.
    Box(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(
                elevation = 20.dp,
                shape = RoundedCornerShape(cornerRadiusBoutons),
                clip = false
            )
            .clip(RoundedCornerShape(cornerRadiusBoutons))
            .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(cornerRadiusBoutons))
            .border(
                defautBordureEncart,
                LightWhiteBorder,
                RoundedCornerShape(cornerRadiusBoutons)
            )
            .clickable { onItemClick() }
    ) {
        // Ton élément
        Image(
            painter = painterResource(document.icone),
            contentDescription = document.nom,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Le texte en bas
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Black outline pass of the name.
            Text(
                text = document.nom,
                color = Color.Black,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = LocalTextStyle.current.copy(
                    drawStyle = Stroke(
                        width = strokeWidth,
                        miter = 10f,
                        join = StrokeJoin.Round
                    )
                )
            )

            // White fill drawn last so it sits above the outline.
            Text(
                text = document.nom,
                color = Color.White,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Same card as GridItemPersonnage, filled from a Classeur's icone and nom.
 */
@Composable
fun GridItemClasseur(
    classeur: Classeur,
    onItemClick: () -> Unit,
    fontSize : Int = defautFontSize,
    strokeWidth: Float = defautstrokeWidth
) {

    // Same square, shadowed, clipped, bordered, clickable chain as the other tiles.
    Box(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(
                elevation = 20.dp,
                shape = RoundedCornerShape(cornerRadiusBoutons),
                clip = false
            )
            .clip(RoundedCornerShape(cornerRadiusBoutons))
            .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(cornerRadiusBoutons))
            .border(
                defautBordureEncart,
                LightWhiteBorder,
                RoundedCornerShape(cornerRadiusBoutons)
            )
            .clickable { onItemClick() }
    ) {
        // Ton élément
        Image(
            painter = painterResource(classeur.icone),
            contentDescription = classeur.nom,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Le texte en bas
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Black outline pass of the classeur name.
            Text(
                text = classeur.nom,
                color = Color.Black,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = LocalTextStyle.current.copy(
                    drawStyle = Stroke(
                        width = strokeWidth,
                        miter = 10f,
                        join = StrokeJoin.Round
                    )
                )
            )

            // White fill over the outline. Its size and weight match the stroke pass so the two
            // overlap exactly.
            Text(
                text = classeur.nom,
                color = Color.White,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
