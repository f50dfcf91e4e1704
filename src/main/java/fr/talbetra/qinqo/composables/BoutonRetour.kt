/*
 * Draws a compact row of icon buttons anchored at the top-left of the caller's box: a back button,
 * an optional memo button and, for beta testers, a feedback button. Every button plays a sound
 * through the view model's jukebox before running its action. The buttons share one TopStart box
 * and are placed side by side only through growing start padding, each 36.dp wide with an 8.dp
 * gap. ScaledOutlineImage draws the memo icon, adding a flat-colored outline by painting an
 * enlarged silhouette behind the image.
 */
package fr.talbetra.qinqo.composables

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

@Composable
fun BoutonRetour(
    blanc: Boolean = false,
    onClick: (() -> Unit)? = null,
    viewModel: QinqoViewModel,
    source: String,
    // Modifier personnalisé fourni par l'appelant
    modifier: Modifier = Modifier,
    // Paramètres internes pour le padding
    defaultPadding: Dp = 16.dp,
    noPaddinEndBottom: Boolean = false,
    avecContour: Boolean = false,
    isMemoButton: Boolean = false,
    onMemoClick: (() -> Unit)? = null,
) {
    val onBackPressedDispatcherOwner = LocalOnBackPressedDispatcherOwner.current
    val backPressDispatcher = onBackPressedDispatcherOwner?.onBackPressedDispatcher
    // Starts from a default EtatJoueur until the LiveData emits, then recomposes on each change,
    // so the beta button appears or disappears with isBetaTesteur.
    val etatJoueur = viewModel.etatJoueur.observeAsState(initial = EtatJoueur()).value
    // Picks one of four drawables from the two flags; for example, blanc=true and
    // avecContour=false gives sys_retour_blanc.
    val iconeRetour = when {
        blanc && avecContour -> R.drawable.sys_retour_blanc_contour
        blanc && !avecContour -> R.drawable.sys_retour_blanc
        !blanc && avecContour -> R.drawable.sys_retour_contour
        else -> R.drawable.sys_retour
    }

    // Le conteneur applique le Modifier passé par l'appelant
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // Remembered so the same source survives recompositions; with indication = null below,
        // taps show no ripple.
        val interactionSource = remember { MutableInteractionSource() }

        Box(
            modifier = Modifier
                .align(Alignment.TopStart) // S'assurer que le bouton est bien en haut à gauche
                .padding(
                    start = defaultPadding,
                    top = defaultPadding,
                    end = if (noPaddinEndBottom) 0.dp else defaultPadding,
                    bottom = if (noPaddinEndBottom) 0.dp else defaultPadding
                )
                .size(36.dp) // Taille du bouton : 36.dp
                .clickable(
                    interactionSource = interactionSource, indication = null
                ) {
                    viewModel.jukebox.jouerBruit(R.raw.clic_retour)
                    // A non-null onClick returns Unit, so the elvis branch is skipped; only when
                    // onClick is null does the press go to the activity's back dispatcher, and
                    // with no dispatcher owner nothing happens.
                    onClick?.invoke() ?: backPressDispatcher?.onBackPressed()
                },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(iconeRetour),
                contentDescription = "Retour",
                modifier = Modifier.fillMaxSize()
            )
        }

        // Both the flag and a handler are required; this same condition decides below whether the
        // beta button shifts right.
        if (isMemoButton && onMemoClick != null) {
            val memoInteractionSource = remember { MutableInteractionSource() }
            // Its start padding skips the back button plus a gap: with the default 16.dp that is
            // 16 + 36 + 8 = 60.dp.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        start = defaultPadding + 36.dp + 8.dp, // Retour + espace
                        top = defaultPadding
                    )
                    .size(36.dp)
                    .clickable(
                        interactionSource = memoInteractionSource, indication = null
                    ) {
                        viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran)
                        onMemoClick()
                    },
                contentAlignment = Alignment.Center
            ) {
                // The outline is drawn only when avecContour is true; in white mode the icon is
                // tinted white with a black outline, otherwise it keeps its colors with a white
                // outline.
                ScaledOutlineImage(
                    resId = R.drawable.sys_memo,
                    contentDescription = "Mémos",
                    modifier = Modifier.size(29.dp),
                    outlineWidth = 1.dp, // Épaisseur constante
                    outlineColor = if (blanc) Color.Black else Color.White,
                    tint = if (blanc) Color.White else null,
                    enabled = avecContour
                )
            }
        }


        // Bouton de commentaire beta-testeur, à la suite des autres boutons
        if (etatJoueur.isBetaTesteur) {
            val betaInteractionSource = remember { MutableInteractionSource() }
            // Start padding is 60.dp with the default padding, or 104.dp when the memo button sits
            // between, keeping the row without overlap.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        start = defaultPadding + 36.dp + 8.dp + (if (isMemoButton && onMemoClick != null) 36.dp + 8.dp else 0.dp),
                        top = defaultPadding
                    )
                    .size(36.dp)
                    .clickable(
                        interactionSource = betaInteractionSource, indication = null
                    ) {
                        viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran)
                        // Passes the caller's source string so the feedback is tied to the screen
                        // that showed the button.
                        viewModel.showCommentaireBetaTesteur(source)
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.sys_beta_testeur),
                    contentDescription = "Commentaire Beta-Testeur",
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * The outline is a copy of the image, scaled about its center and filled with one color, drawn
 * under the original; its added thickness stays outlineWidth on each side whatever the image size.
 */
@Composable
fun ScaledOutlineImage(
    @DrawableRes resId: Int,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    outlineWidth: Dp = 1.dp, // Épaisseur du contour constante
    outlineColor: Color = Color.Black,
    tint: Color? = null,
    contentScale: ContentScale = ContentScale.Fit,
    enabled: Boolean = true
) {
    val painter = painterResource(id = resId)
    val density = LocalDensity.current
    // On convertit l'épaisseur désirée (ex: 1.dp) en pixels, qui sera notre épaisseur de base.
    val outlineWidthPx = with(density) { outlineWidth.toPx() }

    // Filtre de teinte optionnel pour l'image principale.
    val colorFilter = tint?.let { ColorFilter.tint(it) }

    val qamarModifier = if (enabled) {
        modifier.drawWithContent {
            val minSize = kotlin.math.min(size.width, size.height)

            // Facteur d'échelle : 1 + épaisseur / demi-taille
            val scale = if (minSize > 0f) {
                // The silhouette must grow by one outline width on each side of the smaller
                // dimension; at density 2, a 29.dp icon is 58px and 1.dp is 2px, so scale = 1 +
                // 4/58 ≈ 1.069, adding about 2px per side.
                1f + (2f * outlineWidthPx) / minSize
            } else {
                // An empty draw area leaves the silhouette unscaled and avoids dividing by zero.
                1f
            }

            // Dessiner la version "contour" agrandie, en restaurant ensuite l'état du canvas.
            val previousSize = this.drawContext.size
            this.drawContext.canvas.save()
            // The finally block restores the canvas even if drawing fails, keeping each save
            // matched by a restore.
            try {
                val transformSize = this.drawContext.transform.size
                this.drawContext.transform.scale(
                    scaleX = scale,
                    scaleY = scale,
                    pivot = Offset(transformSize.width / 2f, transformSize.height / 2f)
                )
                with(painter) {
                    // SrcIn keeps only the painter's opaque shape and fills it with outlineColor,
                    // producing a flat silhouette rather than a scaled copy of the image.
                    draw(
                        size = this@drawWithContent.size,
                        colorFilter = ColorFilter.tint(color = outlineColor, blendMode = BlendMode.SrcIn)
                    )
                }
            } finally {
                this.drawContext.canvas.restore()
                // The draw size is reset along with the canvas so drawContent below uses the
                // original bounds.
                this.drawContext.size = previousSize
            }

            // Dessiner l'image originale par-dessus le contour.
            drawContent()
        }
    } else {
        // Without an outline the caller's modifier is used unchanged.
        modifier
    }

    // The tint filter applies only to the main image; the silhouette uses its own filter inside
    // the draw block.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = qamarModifier,
        contentScale = contentScale,
        colorFilter = colorFilter
    )
}
