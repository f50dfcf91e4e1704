package fr.talbetra.qinqo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (not one of the tests): the host's part only. It starts the stub
 * server, launches SplashActivity under Robolectric, follows its intent into MainActivity, lets the
 * first screen settle, writes target/ecran.png and prints the texts on it. The app's files are kept
 * in target/appareil/ from one start to the next, like a device's storage. With -Dtoucher="a text",
 * it taps that text on the screen, then shows the screen again. The screen is a phone's (411 x 891 dp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Demarrage {
    private val appareil = File("target/appareil")

    @Test
    fun demarrer() {
        val fichiers = ApplicationProvider.getApplicationContext<Context>().filesDir
        if (appareil.exists()) appareil.copyRecursively(fichiers, overwrite = true)
        Hote.preparer(garderFichiers = true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val vue = main.window.decorView
        montrer(vue)
        System.getProperty("toucher")?.let { texte ->
            noeuds(vue).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == texte } }
                ?.let { n -> generateSequence(n) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick) } }
                ?.action?.invoke()
                ?: println("Pas de « $texte » à l'écran")
            montrer(vue)
        }
        main.finish()
        fichiers.copyRecursively(appareil, overwrite = true)
    }

    private fun montrer(vue: View) {
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val image = Bitmap.createBitmap(vue.width, vue.height, Bitmap.Config.ARGB_8888)
        vue.draw(Canvas(image))
        File("target/ecran.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Écran (target/ecran.png) :")
        noeuds(vue).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.forEach { println("  ${it.text}") }
    }

    private fun noeuds(vue: View): List<SemanticsNode> = when (vue) {
        is RootForTest -> tous(vue.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until vue.childCount).flatMap { noeuds(vue.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tous(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::tous)
}
