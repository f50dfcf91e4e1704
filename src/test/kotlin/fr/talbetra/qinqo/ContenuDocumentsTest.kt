/*
 * Drives the document reader under Robolectric at xxhdpi, where one CSS pixel is three device
 * pixels. Each test starts a new player through accueil, grants documents or scenario states
 * straight through the view model, then moves around by tapping visible text. The reader's WebView
 * is checked through its Robolectric shadow: the last HTML loaded with a base URL, the last script
 * evaluated and the JavaScript interfaces it registered. pont plays the page calling into the app
 * and repondreJs plays the page answering a script, so a test can replay the height report, anchor
 * query and scroll restore in the order the reader asks for them.
 */
package fr.talbetra.qinqo

import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Documents list, binder list, the reader (page, text size, scroll restore, symbol pickup). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ContenuDocumentsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ContenuEtatNeuf()).around(compose)

    /**
     * A getter rather than a stored value, because the activity does not exist yet when the test
     * object is built; it is read again on every use, after the rule has launched it.
     */
    private val vm get() = compose.activity.viewModel

    /**
     * Adds the named documents without any announcement and optionally sets scenario states, then
     * waits up to 10 s until the player holds exactly noms.size documents and every given state.
     * With no states, etats.all on an empty map is true, so only the count is awaited.
     */
    private fun accueilAvecDocuments(vararg noms: String, etats: Map<String, String> = emptyMap()) {
        compose.accueil()
        vm.toggleTutorials(false)
        vm.ajouterDocumentsSilencieusementByNoms(noms.toList())
        if (etats.isNotEmpty()) vm.majEtatsScenario(etats)
        compose.waitUntil(10_000) {
            vm.etatJoueur.value?.documentsPossedes?.size == noms.size &&
                etats.all { (k, v) -> vm.etatJoueur.value?.etatsScenario?.get(k) == v }
        }
    }

    private fun webView(): WebView {
        // Waits for a WebView anywhere in the activity's view tree that has received HTML through
        // loadDataWithBaseURL, so the returned view always has page data to inspect; a WebView
        // that only loaded a URL makes this wait time out.
        compose.waitUntil(10_000) { compose.vueDeType(WebView::class.java)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        return compose.vueDeType(WebView::class.java)!!
    }

    /** What the page's own script would call through a bridge the reader registered. */
    private fun pont(web: WebView, nom: String, methode: String, valeur: Any) {
        // Finds the object registered under nom and, by reflection, the first public method with
        // that name; overloads are not told apart. The call runs on the UI thread, and the wait
        // for idle lets the state it changes recompose before the next check.
        val objet = shadowOf(web).getJavascriptInterface(nom)
        val m = objet.javaClass.methods.first { it.name == methode }
        compose.runOnUiThread { m.invoke(objet, valeur) }
        compose.waitForIdle()
    }

    private fun repondreJs(web: WebView, debut: String, reponse: String) {
        // Waits until the last evaluated script starts with debut, then passes reponse to that
        // script's callback as the page's result. Like an evaluateJavascript result, it is JSON,
        // so a string comes quoted: "\"500\"" is the text 500.
        compose.waitUntil(5_000) { shadowOf(web).lastEvaluatedJavascript?.trim()?.startsWith(debut) == true }
        val rappel = shadowOf(web).lastEvaluatedJavascriptCallback
        compose.runOnUiThread { rappel.onReceiveValue(reponse) }
        compose.waitForIdle()
    }

    /**
     * The scroll offset in device pixels, read from the first node on screen that exposes a
     * vertical scroll range; it throws if there is none.
     */
    private fun positionDefilement(): Float = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .fetchSemanticsNodes().first().config[SemanticsProperties.VerticalScrollAxisRange].value()

    @Test
    fun listeDesDocumentsPuisLecteurAvecLaPageDesAssets() {
        // Two documents are owned so the list must show both. The opened page must have docs/ in
        // the assets as its base, so relative resources resolve there, the default font scale 1.0,
        // and the function later used to restore the scroll.
        accueilAvecDocuments("Mot de Félicien", "L'impact des marées sur les océans")
        compose.toucher("Documents")
        compose.attendreTexte("L'impact des marées sur les océans")
        compose.toucher("Mot de Félicien")
        val page = shadowOf(webView()).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/docs/", page.baseUrl)
        assertTrue(page.data.contains("<h1>Mot de Félicien</h1>"))
        assertTrue(page.data.contains("--qinqo-font-scale: 1.0"))
        assertTrue(page.data.contains("window.qinqoGetScrollForAnchorAtViewportY"))
    }

    @Test
    fun tailleDuTexteDesReglagesPasseeALaPageEtBornee() {
        accueilAvecDocuments("Mot de Félicien")
        // 1.8 is inside the accepted range, so it is stored as given and reaches the page as the
        // CSS variable.
        vm.setTailleTexteDocuments(1.8f)
        compose.waitUntil(5_000) { vm.etatJoueur.value?.tailleTexteDocuments == 1.8f }
        compose.toucher("Documents")
        compose.toucher("Mot de Félicien")
        assertTrue(shadowOf(webView()).lastLoadDataWithBaseURL.data.contains("--qinqo-font-scale: 1.8"))
        // 9 is above the range and is stored as 2.5, the upper bound.
        vm.setTailleTexteDocuments(9f)
        compose.waitUntil(5_000) { vm.etatJoueur.value?.tailleTexteDocuments == 2.5f }
    }

    @Test
    fun documentRouvertRevientALAncreMemorisee() {
        accueilAvecDocuments("Mot de Félicien")
        compose.toucher("Documents")
        compose.toucher("Mot de Félicien")
        var web = webView()
        // The page reports its height (2000 CSS px = 6000 px at density 3), then the reader asks
        // for the anchor at the top of the view: the page answers an anchor 10 CSS px above it.
        pont(web, "AndroidHeight", "onHeight", 2000f)
        // The page's answer is a JSON string whose content is itself JSON, hence two levels of
        // escaping; once both are decoded it gives anchorId qinqo-anchor-3 and deltaCss -10.
        repondreJs(web, "window.qinqoGetTopAnchor", "\"{\\\"anchorId\\\":\\\"qinqo-anchor-3\\\",\\\"deltaCss\\\":-10}\"")
        // The anchor is kept by the view model under the document's name, so it outlives the
        // reader's WebView.
        assertEquals("qinqo-anchor-3", vm.getRuntimeAnchorForDoc("Mot de Félicien")?.anchorId)

        // Back returns to the document list. Reopening the document builds a new WebView, whose
        // height report is what starts the restore script.
        compose.activity.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.toucher("Mot de Félicien")
        web = webView()
        pont(web, "AndroidHeight", "onHeight", 2000f)
        // Waits for the restore script that names the remembered anchor, then reads it for its
        // numbers.
        compose.waitUntil(5_000) { shadowOf(web).lastEvaluatedJavascript?.contains("qinqo-anchor-3") == true }
        val js = shadowOf(web).lastEvaluatedJavascript
        // The probe offset the anchor was taken at (100 px = 33.3 CSS px), not the screen height.
        assertTrue(js, js.contains("-10.0,\n") && js.contains("33.33"))
        repondreJs(web, "window.qinqoGetScrollForAnchorAtViewportY", "\"500\"")
        // 500 CSS px are 1500 device px.
        assertEquals(1500f, positionDefilement())
    }

    @Test
    fun symboleRamasseDansLaPageOuvreLeDictionnaireOuLaVision() {
        accueilAvecDocuments("Mot de Félicien")
        compose.toucher("Documents")
        compose.toucher("Mot de Félicien")
        var web = webView()
        // The dictionary button is absent until something has been picked up from the page.
        compose.onNodeWithText("Dictionnaire").assertDoesNotExist()
        pont(web, "AndroidQinqo", "pickupChar", "a")
        compose.toucher("Dictionnaire")
        compose.attendreTexte("Aucun symbole", substring = true)

        // With Vision du Traducteur, a picked-up phrase opens the vision and its Fermer button.
        vm.majEtatsScenario(mapOf("Sortilège connu : Vision du Traducteur" to "true"))
        compose.waitUntil(5_000) { vm.etatJoueur.value?.etatsScenario?.get("Sortilège connu : Vision du Traducteur") == "true" }
        // Two back presses, from the dictionary and then from the reader, lead back to the list,
        // so the document reopens under the new scenario state.
        compose.activity.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.activity.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.toucher("Mot de Félicien")
        web = webView()
        // A whole traced phrase goes through pickupGesture, not the single-character pickupChar
        // used above.
        pont(web, "AndroidQinqo", "pickupGesture", "abc")
        compose.toucher("Fermer")
        // Fermer closes the vision, so no node with that text remains.
        compose.onNodeWithText("Fermer").assertDoesNotExist()
    }

    @Test
    fun classeurDuCarnetEtSesPagesBloqueesEnDemo() {
        // carnet_acquis shows the binder among the documents; version_qinqo set to demo makes its
        // page below show the full-version message.
        accueilAvecDocuments("Mot de Félicien", etats = mapOf("carnet_acquis" to "true", "version_qinqo" to "demo"))
        compose.toucher("Documents")
        compose.toucher("Carnet de l'Explorateur")
        compose.toucher("L'odyssée de Justin III - La cavale")
        compose.attendreTexte("Il te faudra la version complète", substring = true)
    }
}
