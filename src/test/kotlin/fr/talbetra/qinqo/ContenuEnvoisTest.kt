/*
 * Exercises the two forms that send data out: the beta-tester comment, with a picked file or a
 * camera photo, and the newsletter sign-up reached from the endings screen. Each test reaches its
 * form through the view model and taps, types into the first editable field, then checks the
 * outcome by the toast text and by what Hote kept: the raw request text from Hote.requetes() and,
 * for comments, the JSON lines stored under Hote.donnees. The picker, camera and permission
 * screens never run: the test takes the intent the activity started for a result from its
 * Robolectric shadow and answers it itself.
 */
package fr.talbetra.qinqo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import android.content.pm.PackageManager
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The beta-tester comment with photo and attachment, and the newsletter, sent to the stub. */
@RunWith(RobolectricTestRunner::class)
class ContenuEnvoisTest {
    // Effects resume on the test's main thread, as on a device: with the default unconfined dispatcher a
    // toast queued from Dispatchers.IO would recompose, and be made, on that worker thread.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * Outer to inner: Hote.Regle, then the symbol reset, then the activity, which is launched
     * last.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ContenuEtatNeuf()).around(compose)

    /**
     * Read through a getter, because the activity exists only once the rule has launched it.
     */
    private val vm get() = compose.activity.viewModel

    private fun saisir(texte: String) {
        // Types into the first node, in tree order, that accepts text input.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(texte)
        compose.waitForIdle()
    }

    private fun ecranDesFinsPuisNewsletter() {
        compose.accueil()
        vm.toggleTutorials(false)
        // is_une_fin is awaited in the player state before Fins is tapped; the newsletter entry
        // then has to be scrolled into view before it can be tapped.
        vm.majEtatsScenario(mapOf("is_une_fin" to "true"))
        compose.waitUntil(10_000) { vm.etatJoueur.value?.etatsScenario?.get("is_une_fin") == "true" }
        compose.toucher("Fins")
        compose.toucherPlusBas("Être informé des nouveautés")
        compose.attendreTexte("Newsletter")
    }

    /**
     * Compares only the latest toast, and exactly. The 15 s allow for a toast that comes only
     * after the request has finished.
     */
    private fun toast(texte: String) = compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() == texte }

    @Test
    fun inscriptionALaNewsletterRecueParLeServeur() {
        ecranDesFinsPuisNewsletter()
        saisir("lectrice@exemple.fr")
        compose.toucher("Envoyer")
        toast("Inscription envoyée")
        val requete = Hote.requetes().last { "newsletter_inscription.php" in it }
        // The @ of the address reaches the request form-encoded as %40; id_utilisateur= is checked
        // only for being present, whatever its value.
        assertTrue(requete, requete.contains("email=lectrice%40exemple.fr") && requete.contains("id_utilisateur="))
        // The input field disappears once a successful sign-up has closed the dialog.
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun newsletterAdresseVideRefusee() {
        ecranDesFinsPuisNewsletter()
        // Requests to the sign-up script are counted before and after, so an empty address that
        // was sent anyway would make the counts differ.
        val avant = Hote.requetes().count { "newsletter_inscription.php" in it }
        compose.toucher("Envoyer")
        toast("Échec de l'inscription")
        assertEquals(avant, Hote.requetes().count { "newsletter_inscription.php" in it })
        // The dialog stays open for another try.
        compose.attendreTexte("Newsletter")
    }

    private fun commentaireBeta() {
        compose.accueil()
        vm.toggleTutorials(false)
        // The beta-tester flag is awaited in the player state before the comment entry is tapped
        // on the home screen.
        vm.majIsBetaTesteur(true)
        compose.waitUntil(10_000) { vm.etatJoueur.value?.isBetaTesteur == true }
        compose.toucher("Commentaire bêta-testeur")
        compose.attendreTexte("Commentaire Beta-testeur")
    }

    @Test
    fun commentaireBetaAvecPieceJointeEnvoyeEnMultipart() {
        commentaireBeta()
        saisir("Le bouton retour saute une page")
        // The attachment chosen in the picker.
        val fichier = File(compose.activity.cacheDir, "capture.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        // The file holds 5 bytes, which is why the stored record must later say "taille":5.
        compose.toucher("Fichier")
        // The peek only waits until a start for a result is queued; the next line consumes it and
        // reads its intent.
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        val choix = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, choix.action)
        compose.runOnUiThread {
            // The picker's answer is a file: URI to the cache file, given back to the activity as
            // a successful result.
            shadowOf(compose.activity).receiveResult(choix, Activity.RESULT_OK, Intent().setData(Uri.fromFile(fichier)))
        }
        compose.waitForIdle()
        compose.toucher("Envoyer")
        toast("Super ! Merci pour ta contribution !")
        val requete = Hote.requetes().last { "commentaire_beta_testeur.php" in it }
        // In the recorded request text the quotes of the multipart header are escaped with
        // backslashes, hence the backslashes in the searched text.
        assertTrue(requete, requete.contains("id_bd=1") && requete.contains("form-data; name=\\\"commentaire\\\""))
        // The last line of commentaires.jsonl is the record for this send.
        val enregistre = Hote.donnees.resolve("commentaires.jsonl").readLines().last()
        assertTrue(enregistre, enregistre.contains("Le bouton retour saute une page") && enregistre.contains("\"piece_jointe\"") &&
            enregistre.contains("\"taille\":5"))
    }

    @Test
    fun photoPriseAvecLaPermissionEnvoyeeEnMultipart() {
        // With CAMERA already granted, tapping Photo goes straight to the camera intent, with no
        // permission request to answer.
        shadowOf(compose.activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        commentaireBeta()
        saisir("La case 12 est floue")
        compose.toucher("Photo")
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera app writes its picture where the app asked, through the app's FileProvider.
        val sortie = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("fr.talbetra.qinqo.provider", sortie.authority)
        // Bytes that differ along the array, so a truncated or shifted copy fails the final
        // comparison; they wrap past 127, e.g. index 19 gives 133, stored as -123.
        val photo = ByteArray(300) { (it * 7).toByte() }
        compose.activity.contentResolver.openOutputStream(sortie)!!.use { it.write(photo) }
        // RESULT_OK with an empty Intent: the picture is already at EXTRA_OUTPUT, and the result
        // carries no data.
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(camera, Activity.RESULT_OK, Intent()) }
        compose.waitForIdle()
        compose.toucher("Envoyer")
        toast("Super ! Merci pour ta contribution !")
        val enregistre = org.json.JSONObject(Hote.donnees.resolve("commentaires.jsonl").readLines().last())
        assertEquals("La case 12 est floue", enregistre.getString("commentaire"))
        val partie = enregistre.getJSONObject("photo")
        // The stored name is QINQO_, eight digits, six digits, an underscore, word characters and
        // .jpg.
        assertTrue(partie.toString(), partie.getString("nom").matches(Regex("QINQO_\\d{8}_\\d{6}_\\w*\\.jpg")))
        // The record's fichier entry is a path under Hote.donnees whose content must be exactly
        // the 300 bytes written by the fake camera.
        assertTrue(photo.contentEquals(Hote.donnees.resolve(partie.getString("fichier")).readBytes()))
    }

    @Test
    fun cameraNonLanceeQuandLaPermissionEstRefusee() {
        commentaireBeta()
        fun repondre(accord: Int) {
            // The previous request is compared by reference, so the wait ends only on a request
            // object made after this tap.
            val avant = shadowOf(compose.activity).lastRequestedPermission
            compose.toucher("Photo")
            compose.waitUntil(5_000) { shadowOf(compose.activity).lastRequestedPermission.let { it != null && it !== avant } }
            val demande = shadowOf(compose.activity).lastRequestedPermission
            // The system's permission screen, answered below.
            shadowOf(compose.activity).nextStartedActivityForResult
            assertEquals(android.Manifest.permission.CAMERA, demande.requestedPermissions.single())
            // The answer goes to onRequestPermissionsResult with the request's own code and
            // permission list, with accord as the single result.
            compose.runOnUiThread { compose.activity.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions, intArrayOf(accord)) }
            compose.waitForIdle()
        }
        repondre(PackageManager.PERMISSION_DENIED)
        // Only the permission screen was queued, and it was consumed above, so the queue stays
        // empty when no camera intent is started after the refusal.
        assertEquals(null, shadowOf(compose.activity).peekNextStartedActivityForResult())
    }
}
