/*
 * Shows characters from the view model's symbol event stream as fading glyphs laid out on a grid
 * inside the safe drawing area. Each new character starts in a free, unmasked cell, or waits in a
 * queue when no cell is free or maxActive symbols are already showing. Each symbol runs its own
 * coroutine through fade-in, hold and fade-out. When that coroutine ends, the symbol is removed
 * and the next queued character that is not on screen is started. Active and pending counts are
 * reported to the view model after each change, and reset to zero on disposal or when both are
 * empty.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.SandGold as sandGold
import fr.talbetra.qinqo.ui.theme.SandRed as sandRed
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Overlay principal.
 * - S'ajuste aux zones système (barres + encoches) via safeDrawing → pas d'overlap.
 * - Ignore les retours à la ligne.
 */
@Composable
fun SymboleAnimOverlay(
    viewModel: QinqoViewModel,
    modifier: Modifier = Modifier,
    gridCols: Int = 3,
    gridRows: Int = 3,
    fillFraction: Float = 0.80f,
    holesFraction: Float = 0.30f,
    maxActive: Int = 6,
    lifeMs: Long = 800L,
    fadeInMs: Int = 600,
    fadeOutMs: Int = 600,
    font: FontFamily = qinqoisFont,
    colorFill: Color = sandGold,
    colorStroke: Color = sandRed,
    minDp: Dp = 32.dp,
    resetOnResize: Boolean = false
) {
    // One glyph on screen. The id separates entries that share a char or cell when removing them.
    // offX and offY scale only the room left in the cell after the symbol's own size, not the full
    // cell width.
    data class AnimatedSymbol(
        val id: Long,
        val char: Char,
        val cellIdx: Int,           // 0 .. gridCols*gridRows-1
        val offX: Float,            // 0..1 dans la cellule
        val offY: Float,            // 0..1 dans la cellule
        val alpha: Animatable<Float, AnimationVector1D>
    )

    // ----------------- Helpers -----------------

    fun randomOffsetsInCell(marginUnit: Float = 0.05f): Pair<Float, Float> {
        /**
         * Offsets fall in [margin, 1 - margin]: with 0.05 the usable span is 0.9, so values range
         * 0.05..0.95. A margin above 0.5 gives a span of 0, so both offsets equal the margin,
         * clamped to 1.
         */
        val usable = (1f - 2f * marginUnit).coerceAtLeast(0f)
        val offX = marginUnit + Random.nextFloat() * usable
        val offY = marginUnit + Random.nextFloat() * usable
        return offX.coerceIn(0f, 1f) to offY.coerceIn(0f, 1f)
    }

    // Cell indices are row-major. With 3 columns, index 5 gives row 1 and column 2, so the corner
    // is at (2 * cellWidth, 1 * cellHeight).
    fun cellTopLeftPx(
        cols: Int,
        rows: Int,
        cellWidthPx: Float,
        cellHeightPx: Float,
        cellIdx: Int
    ): Pair<Float, Float> {
        if (cols <= 0 || rows <= 0) return 0f to 0f
        val r = cellIdx / cols
        val c = cellIdx % cols
        return c * cellWidthPx to r * cellHeightPx
    }

    // Returns the first option not held by a live symbol, or null when all are taken. The options
    // are shuffled only when the mask changes, so the pick is random but stays in the same order
    // from call to call.
    fun nextFreeCellIdx(options: List<Int>, active: List<AnimatedSymbol>): Int? {
        val used = active.map { it.cellIdx }.toHashSet()
        return options.firstOrNull { it !in used }
    }

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    // Sizes in pixels, written by onSizeChanged. They key the cell sizes, symbol size and mask, so
    // a resize recomputes the layout.
    var containerWidthPx by remember { mutableStateOf(0) }
    var containerHeightPx by remember { mutableStateOf(0) }

    // Only this list is snapshot state, so adding or removing a symbol recomposes the drawing.
    // activeChars and pending are plain collections that drive the logic only.
    val animated = remember { mutableStateListOf<AnimatedSymbol>() }
    // activeChars keeps a char from showing twice at once. pending holds waiting chars in arrival
    // order.
    val activeChars = remember { mutableSetOf<Char>() }
    val pending = remember { ArrayDeque<Char>() }

    // — dernière fois où une musique a été déclenchée (1 min = 60_000 ms)
    var lastMusicPlayMs by remember { mutableStateOf(0L) }

    // Also runs on first composition and after every size change. When resetOnResize is set, all
    // lists are cleared, but coroutines already launched still run to the end and then find their
    // entries gone.
    LaunchedEffect(containerWidthPx, containerHeightPx) {
        if (!resetOnResize) return@LaunchedEffect
        animated.clear()
        activeChars.clear()
        pending.clear()
        viewModel.reportOverlayState(0, 0)
    }

    val cellWidthPx = remember(containerWidthPx, gridCols) {
        if (gridCols <= 0) 0f else containerWidthPx.toFloat() / gridCols
    }
    val cellHeightPx = remember(containerHeightPx, gridRows) {
        if (gridRows <= 0) 0f else containerHeightPx.toFloat() / gridRows
    }
    // Never smaller than minDp, even if that overflows the cell. A 300x600 container with a 3x3
    // grid gives 100x200 cells, so 100 * 0.80 = 80px.
    val symbolPx = remember(containerWidthPx, containerHeightPx, gridCols, gridRows, fillFraction, minDp) {
        val base = min(cellWidthPx, cellHeightPx) * fillFraction
        val minPx = with(density) { minDp.toPx() }
        max(base, minPx)
    }

    // Cases “trou” (empêche d’effacer une ligne/colonne entière)
    val mask = remember(containerWidthPx, containerHeightPx, gridCols, gridRows, holesFraction) {
        val cols = gridCols
        val rows = gridRows
        val total = (cols * rows).coerceAtLeast(0)
        BooleanArray(total) { true }.also { m ->
            if (total == 0) return@also
            val holes = (total * holesFraction)
                .toInt()
                .coerceIn(0, total - maxOf(cols, rows))

            val indices = buildList {
                for (r in 0 until rows) for (c in 0 until cols) add(r * cols + c)
            }.shuffled()

            var placed = 0
            fun countColActive(col: Int) = (0 until rows).count { r -> m[r * cols + col] }
            fun countRowActive(row: Int) = (0 until cols).count { c -> m[row * cols + c] }
            for (idx in indices) {
                if (placed >= holes) break
                val r = idx / cols
                val c = idx % cols
                // A cell becomes a hole only while its row and its column each still keep another
                // usable cell, so no full row or column is ever masked. Fewer holes than planned
                // may be placed if no candidate passes.
                if (countColActive(c) > 1 && countRowActive(r) > 1) {
                    m[idx] = false
                    placed++
                }
            }
        }
    }
    // The usable cells, shuffled once for each mask.
    val cellIdxOptions = remember(mask, gridCols, gridRows) {
        buildList {
            for (r in 0 until gridRows) for (c in 0 until gridCols) {
                val idx = r * gridCols + c
                if (idx in mask.indices && mask[idx]) add(idx)
            }
        }.shuffled()
    }

    // ---- Planifie une animation dans une case donnée ----
    lateinit var startAnimAt: (Char, Int) -> Unit

    // Starts at most one queued char per call. Chars still on screen are skipped but stay queued,
    // and the char taken out is reported before its animation starts.
    val tryDequeueAndStart: () -> Unit = {
        if (animated.size < maxActive) {
            val freeCell = nextFreeCellIdx(cellIdxOptions, animated)
            if (freeCell != null) {
                val next = pending.firstOrNull { it !in activeChars }
                if (next != null) {
                    pending.remove(next)
                    viewModel.reportOverlayState(animated.size, pending.size)
                    startAnimAt(next, freeCell)
                }
            }
        }
    }

    // The symbol is added before its coroutine runs, so its cell and char count as taken at once.
    // With the defaults, a symbol lives 600 + 800 + 600 = 2000 ms.
    startAnimAt = { ch, cellIdx ->
        val (offX, offY) = randomOffsetsInCell(marginUnit = 0.05f)
        val alpha = Animatable(0f)
        val symbol = AnimatedSymbol(
            id = System.nanoTime(),
            char = ch,
            cellIdx = cellIdx,
            offX = offX,
            offY = offY,
            alpha = alpha
        )
        animated.add(symbol)
        activeChars.add(ch)
        viewModel.reportOverlayState(animated.size, pending.size)

        scope.launch {
            alpha.animateTo(1f, animationSpec = tween(durationMillis = fadeInMs))
            delay(lifeMs)
            alpha.animateTo(0f, animationSpec = tween(durationMillis = fadeOutMs))
            // Removal goes by id, so other symbols with the same char or cell are untouched.
            animated.removeAll { it.id == symbol.id }
            activeChars.remove(ch)
            viewModel.reportOverlayState(animated.size, pending.size)
            // The freed cell lets one pending char start. If nothing is left, an explicit zero
            // report follows.
            tryDequeueAndStart()
            if (animated.isEmpty() && pending.isEmpty()) {
                viewModel.reportOverlayState(0, 0)
            }
        }
    }

    // When the overlay leaves composition, its state is dropped and the view model is told nothing
    // is active or pending.
    DisposableEffect(Unit) {
        onDispose {
            animated.clear()
            activeChars.clear()
            pending.clear()
            viewModel.reportOverlayState(0, 0)
        }
    }

    // Keys are read at each recomposition. Since pending is not snapshot state, a change to it
    // alone does not restart this effect.
    LaunchedEffect(animated.size, pending.size) {
        if (animated.isEmpty() && pending.isEmpty()) {
            viewModel.reportOverlayState(0, 0)
        }
    }

    // Collecte d'évènements
    LaunchedEffect(Unit) {
        // Collects for the whole life of the composable. A char already shown or queued is
        // dropped, not queued again.
        viewModel.symbolAnimEvents.collect { ch ->
            // On ne gère pas les retours à la ligne
            if (ch == '\n') return@collect

            if (ch !in activeChars && ch !in pending) {
                // — Musique temporaire: déclenche au maximum 1 fois/min
                val nowMs = SystemClock.elapsedRealtime()
                if (nowMs - lastMusicPlayMs >= 60_000L) {
                    viewModel.jukebox.musiqueTemporaire("Symboles détectés", viewModel, true)
                    lastMusicPlayMs = nowMs
                }

                // Starts at once only when a cell is free and fewer than maxActive symbols are
                // live. Otherwise the char waits in pending.
                val freeCell = nextFreeCellIdx(cellIdxOptions, animated)
                if (freeCell != null && animated.size < maxActive) {
                    startAnimAt(ch, freeCell)
                } else {
                    pending.addLast(ch)
                    viewModel.reportOverlayState(animated.size, pending.size)
                }
            }
        }
    }

    // Zone utile qui évite les bords & encoches
    val layoutDir = LocalLayoutDirection.current
    // Padding by the safe-drawing insets keeps the grid clear of system bars and cutouts. The
    // padded size is what onSizeChanged reports.
    val safe = WindowInsets.safeDrawing.asPaddingValues()
    Box(
        modifier
            .fillMaxSize()
            .padding(
                start = safe.calculateStartPadding(layoutDir),
                end   = safe.calculateEndPadding(layoutDir),
                top   = safe.calculateTopPadding(),
                bottom= safe.calculateBottomPadding()
            )
            .onSizeChanged {
                containerWidthPx = it.width
                containerHeightPx = it.height
            }
    ) {
        // Example: 100x200 cell and an 80px symbol leave innerW 20 and innerH 120, so offX 0.5
        // places the symbol 10px from the cell's left edge.
        animated.forEach { item ->
            val (cellLeftPx, cellTopPx) = cellTopLeftPx(
                cols = gridCols,
                rows = gridRows,
                cellWidthPx = cellWidthPx,
                cellHeightPx = cellHeightPx,
                cellIdx = item.cellIdx
            )

            val innerW = (cellWidthPx - symbolPx).coerceAtLeast(0f)
            val innerH = (cellHeightPx - symbolPx).coerceAtLeast(0f)
            val xPx = cellLeftPx + innerW * item.offX
            val yPx = cellTopPx + innerH * item.offY

            val symbolDp = with(density) { symbolPx.toDp() }
            // Converting the box size to sp makes the glyph roughly as tall as its box.
            val symbolSp = with(density) { symbolDp.toSp() }
            Box(
                modifier = Modifier
                    .zIndex(1000f)
                    .offset(x = with(density) { xPx.toDp() }, y = with(density) { yPx.toDp() })
                    .size(symbolDp)
                    .alpha(item.alpha.value)
            ) {
                // The stroke-coloured copy is drawn first and 5% larger, centred under the fill
                // copy, giving an outline effect. zIndex 1000 keeps each symbol above its
                // siblings.
                Text(
                    text = item.char.toString(),
                    color = colorStroke,
                    fontSize = symbolSp * 1.05f,
                    fontFamily = font,
                    modifier = Modifier.align(Alignment.Center)
                )
                Text(
                    text = item.char.toString(),
                    color = colorFill,
                    fontSize = symbolSp,
                    fontFamily = font,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }
}
