/*
 * Drives the home screen's "Examiner une case" button under Robolectric and checks what the app
 * does with a photographed panel: a known place is unlocked, the prison step is reached, an image
 * without text is reported in admin mode, and a refused camera permission leads to the system
 * settings. Each test grants or withholds the camera permission, may render text lines to a PNG
 * whose path goes into the system property qinqo.camera, then opens the examination from the home
 * screen. The property is global to the JVM, so sansCamera clears it after every test.
 */
package fr.talbetra.qinqo

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EcranExaminerCaseTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Hote.Regle is the outer rule, so the stub server, the bound service and the emptied device
     * state are ready before the compose rule launches MainActivity; in the other order the
     * activity would start first.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun sansCamera() {
        System.clearProperty("qinqo.camera")
    }

    /** The camera stand-in's image: a panel's text lines, black on white, written to a PNG it names. */
    private fun filmerCase(vararg lignes: String) {
        // The height is a 60 px margin plus 100 px per line: two lines give 1000 × 260, and no
        // lines give a blank 1000 × 60 image.
        val image = Bitmap.createBitmap(1000, 60 + 100 * lignes.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = 40f; isAntiAlias = true }
        lignes.forEachIndexed { i, ligne -> canvas.drawText(ligne, 30f, 90f + 100f * i, paint) }
        val fichier = File.createTempFile("case", ".png").apply { deleteOnExit() }
        fichier.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("qinqo.camera", fichier.path)
    }


    private fun examiner() {
        compose.accueilSansInvite()
        compose.onNodeWithText("Examiner une case").performClick()
    }

    @Test
    fun caseDeLaStatueDonneLeLieu() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        filmerCase("Cette statue... J’En ai déjà entendu parler", "ou je rêve ?")
        examiner()
        // Both conditions must hold together: the place appears among the accessible places and
        // its scenario flag holds the string "true". The 60 s limit is six times attendreTexte's.
        compose.waitUntil(60_000) {
            compose.etat().lieuxAccessibles.any { it.nom == "Statue" } && compose.etat().etatsScenario["Lieu examiner case : Statue"] == "true"
        }
    }

    @Test
    fun caseSpecialeDeLaPrison() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        filmerCase("Scanne immédiatement cette case.", "tu es en prison !", "Tes effets ont été confisqués.")
        examiner()
        compose.waitUntil(60_000) { compose.etat().etatsScenario["isEnPrison"] == "true" }
        // After the prison flag is set, the home screen must come back and the mid-game flag must
        // be saved.
        compose.attendreTexte("Examiner une case")
        compose.attendreEtat("is_moitiee_jeu", "true")
    }

    @Test
    fun imageSansTexteEnModeAdmin() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        filmerCase()
        // Admin mode is switched on the UI thread before examining, so the reading's result
        // message is shown on screen.
        compose.runOnUiThread { compose.activity.viewModel.setExaminerCaseAdmin(true) }
        examiner()
        compose.attendreTexteLong("OCR terminé : texte vide")
        assertTrue(compose.etat().lieuxAccessibles.isEmpty())
    }

    @Test
    fun cameraRefuseePuisReglages() {
        // No permission is granted here, so the screen first asks for the camera, and the settings
        // link stays hidden until a refusal.
        examiner()
        compose.attendreTexte("Autoriser la caméra")
        assertTrue(compose.onAllNodesWithText("Ouvrir les réglages").fetchSemanticsNodes().isEmpty())

        // Refused: the settings are offered and open the app's details page
        compose.onNodeWithText("Autoriser la caméra").performClick()
        repondrePermission(PackageManager.PERMISSION_DENIED)
        compose.attendreTexte("Ouvrir les réglages")
        compose.onNodeWithText("Ouvrir les réglages").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
    }

    private fun repondrePermission(resultat: Int) {
        val demande = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in demande.requestedPermissions)
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions, intArrayOf(resultat))
        }
        // Lets Compose recompose after the result, so the next wait sees the updated screen.
        compose.waitForIdle()
    }
}

/**
 * Works like attendreTexte but allows 60 s, and on timeout it throws the ComposeTimeoutException
 * as is, without listing the screen's texts.
 */
private fun AndroidComposeTestRule<*, *>.attendreTexteLong(texte: String) =
    waitUntil(60_000) { onAllNodesWithText(texte).fetchSemanticsNodes().isNotEmpty() }
