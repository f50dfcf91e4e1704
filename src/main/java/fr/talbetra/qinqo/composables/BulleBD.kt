/*
 * Draws comic-style speech bubbles in Compose: a jittered four-corner outline with a white fill
 * behind centered black text, optionally followed by an icon-and-text footer. Each composable
 * remembers eight corner-jitter values and four stroke widths, keyed on the text, so the shape
 * stays the same across recompositions but is redrawn differently when the text changes. Those
 * lists go to drawBubbleBackground, which runs at draw time with the measured size. It builds the
 * corners through createPathPoints and offset, strokes each edge with drawVariableStrokePath, then
 * fills the polygon white.
 */
package fr.talbetra.qinqo.composables

import android.graphics.PointF
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import kotlin.random.Random

/**
 * paddingBulle is a bare float: createPathPoints uses it as pixels, and the layouts convert half
 * of it to dp for the outer end and bottom padding.
 */
val marginBulle = 10.dp
val paddingBulle = 50f
val paddingTexteBulle = 10f

@Composable
private fun rememberBubbleMaxWidth(): Dp {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    val screenHeight = configuration.screenHeightDp
    val longestSide = maxOf(screenWidth, screenHeight)
    return (longestSide / 2).dp
}

@Composable
fun BulleBD(
    text: String,
    modifier: Modifier = Modifier
) {
    val bubbleMaxWidth = rememberBubbleMaxWidth()

    // Aléatoire stable pour la forme, mais propre au texte (évite de changer à chaque recomposition)
    val alea = remember(text) { List(8) { Random.nextFloat() } } // 4 sommets = 8 valeurs (x,y)

    // Variation d'épaisseur de trait
    val epaisseurs = remember(text) { List(4) { 8f + Random.nextFloat() * 8f } }

    // The end and bottom padding of 10dp plus 25dp reserves room because the right and bottom
    // corners are drawn past the content box's width and height.
    Box(modifier = Modifier.padding(
        start = marginBulle,
        top = marginBulle,
        end = marginBulle + (paddingBulle.dp / 2),
        bottom = marginBulle + (paddingBulle.dp / 2))
    ){
        // drawBehind receives this box's measured size, so the outline grows with the text; it
        // paints beneath the Column's content.
        Box(
            modifier = modifier
                .wrapContentSize(Alignment.Center, unbounded = false)
                .drawBehind {
                    drawBubbleBackground(
                        alea = alea,
                        epaisseurs = epaisseurs
                    )
                }
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = bubbleMaxWidth)
            ){
                // The leading Spacers plus the Text's own 10dp padding put 20dp of space above and
                // to the left of the text, but only 10dp to the right and below.
                Spacer(modifier = Modifier.height(paddingTexteBulle.dp))
                Row(){
                    Spacer(modifier = Modifier.width(paddingTexteBulle.dp))
                    Text(
                        text = text,
                        modifier = Modifier
                            .padding(paddingTexteBulle.dp),
                        color = Color.Black,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Same bubble as BulleBD, but the background lives in a separate sibling box that can be shifted
 * up and left, and a footer row sits under the text.
 */
@Composable
fun BulleBDAvecPage(
    text: String,
    footerText: String,
    modifier: Modifier = Modifier,
    footerIconResId: Int = R.drawable.sys_tourner_page,
    shiftLeftDp: Dp = 12.dp,
    shiftUpDp: Dp = 12.dp
) {
    val bubbleMaxWidth = rememberBubbleMaxWidth()
    val density = LocalDensity.current
    // The shifts are converted to pixels because the graphicsLayer translations below are
    // expressed in pixels.
    val shiftLeftPx = with(density) { shiftLeftDp.toPx() }
    val shiftUpPx = with(density) { shiftUpDp.toPx() }

    val alea = remember(text) { List(8) { Random.nextFloat() } }
    val epaisseurs = remember(text) { List(4) { 8f + Random.nextFloat() * 8f } }

    Box(modifier = Modifier.padding(
        start = marginBulle,
        top = marginBulle,
        end = marginBulle + (paddingBulle.dp / 2),
        bottom = marginBulle + (paddingBulle.dp / 2))
    ){
        Box(
            modifier = modifier
                .wrapContentSize(Alignment.Center, unbounded = false)
        ) {
            // matchParentSize takes the size of the Column without affecting the parent's
            // measurement, and graphicsLayer moves only the drawing, not the layout, so the
            // outline shifts while the text stays put.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        translationX = -shiftLeftPx
                        translationY = -shiftUpPx
                    }
                    .drawBehind {
                        drawBubbleBackground(alea = alea, epaisseurs = epaisseurs)
                    }
            )

            // The Column's padding plus the texts' horizontal padding give 20dp on each side and
            // 10dp above and below.
            Column(
                modifier = Modifier
                    .widthIn(max = bubbleMaxWidth)
                    .padding(paddingTexteBulle.dp)
            ){
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = paddingTexteBulle.dp, vertical = 0.dp),
                    color = Color.Black,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = paddingTexteBulle.dp, vertical = 0.dp)
                ){
                    Image(
                        painter = painterResource(id = footerIconResId),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = footerText,
                        color = Color.Black,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * Returns the corners in the order top-left, top-right, bottom-right, bottom-left, each coordinate
 * read from its own alea slot. With sensi 0.9 and paddingBulle 50, left x and top y fall in [0,
 * 45). Right x falls in [width+5, width+50) plus ecartDecale of 70; bottom y falls in [height+5,
 * height+50). Example: width 200 and alea[2] 0.5 give 205 + 22.5 + 70 = 297.5.
 */
private fun createPathPoints(width: Float, height: Float, alea: List<Float>): List<PointF> {
    val sensi = 0.9f // sensibilité entre 0 et 1
    val ecartDecale = 2*paddingTexteBulle + paddingBulle // décalage ajouté aux abscisses des sommets de droite
    return listOf(
        PointF(
            offset(alea, 0, 0f, sensi*paddingBulle),
            offset(alea, 1, 0f, sensi*paddingBulle)
        ),
        PointF(
            offset(alea, 2, width+paddingBulle - sensi*paddingBulle, width+paddingBulle)+ecartDecale,
            offset(alea, 3, 0f, sensi*paddingBulle)
        ),
        PointF(
            offset(alea, 4, width+paddingBulle - sensi*paddingBulle, width+paddingBulle)+ecartDecale,
            offset(alea, 5, height+paddingBulle - sensi*paddingBulle, height+paddingBulle)
        ),
        PointF(
            offset(alea, 6, 0f, sensi*paddingBulle),
            offset(alea, 7, height+paddingBulle - sensi*paddingBulle, height+paddingBulle)
        )
    )
}
/**
 * Linear interpolation between min and max; Random.nextFloat values lie in [0, 1), so the result
 * stays in [min, max). An index past the end of the list throws.
 */
private fun offset(list: List<Float>, i: Int, min: Float, max: Float): Float {
    return min + (list[i] * (max - min))
}

private fun DrawScope.drawBubbleBackground(
    alea: List<Float>,
    epaisseurs: List<Float>
) {
    // A zero-sized area before any measurement, or empty content, draws nothing.
    if (size.width <= 0f || size.height <= 0f) return

    val points = createPathPoints(size.width, size.height, alea)

    // 1) Trait noir (un segment par arête, avec épaisseur variable)
    drawVariableStrokePath(
        points = points,
        color = Color.Black,
        epaisseurs = epaisseurs
    )

    // 2) Remplissage blanc
    val fillPath = Path().apply {
        moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            lineTo(points[i].x, points[i].y)
        }
        close()
    }
    // The fill is drawn after the strokes, so it covers the inner half of each centered line and
    // leaves only the outer half showing as the border.
    drawPath(path = fillPath, color = Color.White)
}

private fun DrawScope.drawVariableStrokePath(
    points: List<PointF>,
    color: Color,
    epaisseurs: List<Float>
) {
    // Edge i joins point i to the next point, and the modulo wraps the last edge back to the first
    // point; epaisseurs needs at least as many entries as there are points.
    for (i in points.indices) {
        val current = points[i]
        val next = points[(i + 1) % points.size]

        drawLine(
            color = color,
            start = Offset(current.x, current.y),
            end = Offset(next.x, next.y),
            strokeWidth = epaisseurs[i]
        )
    }
}


/**
 * Long sample text to check that lines wrap at the maximum width.
 */
@Preview(showBackground = true)
@Composable
fun PreviewComicStyleBox() {
    BulleBD("Voici un texte plus long dans la bulle pour tester l'affichage multiline : Lorem ipsum dolor sit amet, consectetur adipiscing elit.")
}

/**
 * Same sample text with the default page-turn icon and a footer label.
 */
@Preview(showBackground = true)
@Composable
fun PreviewBulleBDAvecPage() {
    BulleBDAvecPage(
        text = "Voici un texte plus long dans la bulle pour tester l'affichage multiline : Lorem ipsum dolor sit amet, consectetur adipiscing elit.",
        footerText = "Page 8"
    )
}
