/*
 * Shows one document full screen, either as HTML in a paper-styled viewer or as plain text in a
 * scroll container, with game overlays on top. AfficherDocument stores the document in the UI
 * state and swaps the jukebox ambiance while it is shown. It restores the reading position on
 * entry and saves it on exit through the view model's runtime map and datastore. Back presses go
 * through retourDocument, which closes one open panel at a time before it navigates away. The
 * helper functions at the end turn a Document's contenu into the HTML string and base URL that the
 * viewer loads.
 */
package fr.talbetra.qinqo.composables

import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.son.Musique
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.DocFormat
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.model.afficherTutoSymboleNonTraduisibleSiBesoin
import fr.talbetra.qinqo.getEtatScenarioBoolean
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.ScenarioEvent
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.TutorialStep
import fr.talbetra.qinqo.ui.interactivite.gameplay.PaperHtmlViewer
import fr.talbetra.qinqo.ui.interactivite.gameplay.PaperScrollContainer
import fr.talbetra.qinqo.ui.interactivite.gameplay.SymboleAnimOverlay
import fr.talbetra.qinqo.ui.interactivite.gameplay.VisionTraducteurInteractif
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

	/**
	 * Local state drives which overlays are drawn. The scenario state "Sortilège connu : Vision du
	 * Traducteur" (etatScenario) decides what the viewer's callbacks do: without it, a character
	 * callback shows a dictionary button that hides itself later; with it, a string callback opens
	 * the interactive translation overlay.
	 */
	@Composable
	fun AfficherDocument(
		document: Document,
		viewModel: QinqoViewModel,
		navController: QinqoNavController,
		modifier: Modifier = Modifier
	) {

		val context = LocalContext.current

		val uiState = viewModel.uiState
		// Keyed on the document name, so a recomposition does not log a second view; it runs again
		// only when a different document is shown.
		LaunchedEffect(document.nom) {
			uiState?.value?.documentCourant = document
			StatLogger.log("document/vu", document.nom, 1)
		}
		// Keyed on Unit, so the disposal result from UiStateDisposable runs only when this screen
		// leaves composition.
		DisposableEffect(Unit) {
			UiStateDisposable(uiState)
		}
		val registry = remember { TutorialRegistry() }
		// A missing scenario value counts as "not passed", so the document tutorial can still
		// appear.
		val etatScenarioBoolean = getEtatScenarioBoolean("tuto_doc_symboles_passe", viewModel)
		val tutoDocSymbolesPasse = etatScenarioBoolean ?: false
		// Le tutoriel du document ne s'affiche que si les tutoriels sont actifs et qu'il n'a pas encore été passé
		var afficherTutoDoc = viewModel.etatJoueur.value?.activerTutoriels == true && !tutoDocSymbolesPasse

		var boutonDicoVisible by remember { mutableStateOf(false) }
		// Elapsed-realtime timestamp of the last character callback; 0 means there has been no
		// interaction yet, and the hide timer below ignores it.
		var lastDicoKeepAliveAt by remember { mutableStateOf(0L) }
		var isDictionnaireOuverts by remember { mutableStateOf(false) }
		var visionTraducteur by remember { mutableStateOf(false) }
		var chaineVision by remember { mutableStateOf("") }
		var symboleSelectionne by remember { mutableStateOf<Symbole?>(null) }
		// Saveable, so an open symbol editor or memo overlay survives a configuration change such
		// as rotation.
		var showModifierSymbole by rememberSaveable { mutableStateOf(false) }
		var afficherMemos by rememberSaveable { mutableStateOf(false) }

		val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
		// Accepts "true" in any case or "1"; for example "TRUE" gives true, while "0" or a missing
		// key gives false.
		val isEnPrison = remember(etatJoueur) {
			etatJoueur.etatsScenario["isEnPrison"]?.equals("true", ignoreCase = true) == true ||
					etatJoueur.etatsScenario["isEnPrison"] == "1"
		}
		val connaitPassePartout = remember(etatJoueur) {
			etatJoueur.sortilegesConnus.any { s -> s.nom == "Passe-Partout" }
		}
		// Alerts only on the document "Les sortilèges", while the player is in prison and does not
		// know Passe-Partout. It sends one hint, waits 180 000 ms (3 minutes), then sends a
		// second. If any key changes first, for example the spell is learned, the effect is
		// cancelled and the second alert is never sent.
		LaunchedEffect(document.nom, isEnPrison, connaitPassePartout) {
			val doitAlerter = document.nom == "Les sortilèges" && isEnPrison && !connaitPassePartout
			if (!doitAlerter) return@LaunchedEffect
			viewModel.triggerScenario(
				"ALERTE",
				"Félicien prétend qu'une formule est cachée dans les \"paragraphes\" du manuscrit d'Eusebius."
			)
			delay(180_000L)
			viewModel.triggerScenario(
				"ALERTE",
				"Je pense que ce n'est pas en relisant le contenu de ce texte que je vais trouver ce que cache le manuscrit d'Eusebius. Il doit y avoir quelque chose dans la forme ou la structure du texte des paragraphes qui me donnera la solution. Mais si je ne l'ai pas vu en première lecture, la seconde ne m'apportera rien."
			)
		}

		val orientation = LocalConfiguration.current.orientation
		// Position de lecture : d'abord celle de la session, sinon celle sauvegardée
		val initialFraction = remember(document.nom) {
			// Remembered per document name, with this priority: the value kept in this session,
			// then the saved fraction, then 0f for the top of the document.
			viewModel.getRuntimeScrollForDoc(document.nom)
				?: etatJoueur.scrollByDoc[document.nom]?.fraction
				?: 0f
		}
		// Set to true by the viewer once it has applied the position. It is saveable per document,
		// so after rotation the initial fraction is not applied a second time.
		var positionRestauree by rememberSaveable(document.nom) { mutableStateOf(false) }
		val runtimeAnchorForDoc = viewModel.getRuntimeAnchorForDoc(document.nom)
		// The initial fraction is passed only when there is no runtime anchor for the document and
		// the position has not yet been restored; otherwise the viewer receives 0f.
		val utiliserFractionInitiale = runtimeAnchorForDoc == null && !positionRestauree
		// A fresh ScrollState for each document name, so one document's offset never carries over
		// to another.
		val state = remember(document.nom) { ScrollState(0) }

		// Masque le bouton du dictionnaire après 5 s sans nouvelle interaction
		LaunchedEffect(lastDicoKeepAliveAt) {
			// Each new timestamp restarts this effect and cancels the pending delay. The token
			// check also keeps a stale run from hiding the button: touches at 1000 ms and 3000 ms
			// hide it at about 8000 ms.
			if (lastDicoKeepAliveAt == 0L) return@LaunchedEffect
			val token = lastDicoKeepAliveAt
			delay(5000L)
			if (lastDicoKeepAliveAt == token) {
				boutonDicoVisible = false
			}
		}

		val ambiance = document.ambiance ?: emptyList()
		DisposableEffect(document) {
			// Holds the ambiance that was playing before, but only when this document brings its
			// own. When it does not, the element stays null and AmbianceDisposable receives it
			// that way.
			val ambiancePrecedente = kotlin.jvm.internal.Ref.ObjectRef<List<Musique>?>()
			if (ambiance.isNotEmpty()) {
				ambiancePrecedente.element = viewModel.jukebox.getAmbianceActuelle()
				viewModel.jukebox.remplacerMusiquesAmbiancesParIds(ambiance)
				viewModel.jukebox.changerMusique(viewModel, true)
			}
			AmbianceDisposable(ambiance, ambiancePrecedente, viewModel)
		}

		val etatScenario =
			isEtatScenario("Sortilège connu : Vision du Traducteur", viewModel)

		// Saves the position as a fraction y / max, clamped to 0..1; for example y = 600 and max =
		// 2400 give 0.25. It returns early when max ≤ 1, which means nothing is scrollable. The
		// runtime map is updated at once, and the datastore write runs in viewModelScope, so it
		// can finish after this composable is gone.
		fun sauvegarderPositionDocument() {
			val y = state.value
			val max = state.maxValue
			if (max <= 1) return
			val safeFraction = (y.toFloat() / max).coerceIn(0f, 1f)
			viewModel.scrollDocRuntime[document.nom] = safeFraction
			viewModel.viewModelScope.launch {
				viewModel.qinqoDataStore.saveScrollForDoc(document.nom, safeFraction, y)
			}
		}

		// Saves the position when the composable leaves composition or the document name changes,
		// so a position is stored even without passing through retourDocument.
		DisposableEffect(document.nom) {
			onDispose {
				sauvegarderPositionDocument()
			}
		}
		val scenarioQueue by viewModel.scenarioQueue.collectAsState()
		// Only the head of the queue is checked. The two close events are handled and consumed
		// here; any other event is left in the queue.
		val currentScenario = scenarioQueue.firstOrNull()
		LaunchedEffect(currentScenario) {
			when (currentScenario) {
				is ScenarioEvent.FermerTraducteur -> {
					visionTraducteur = false
					showModifierSymbole = false
					viewModel.consumeScenario()
				}
				is ScenarioEvent.FermerDictionnaire -> {
					isDictionnaireOuverts = false
					viewModel.consumeScenario()
				}
				else -> {}
			}
		}

		val visionTraducteurRegistry = remember { TutorialRegistry() }
		val tutoPremierSymboleAMontrer = remember(etatJoueur) {
			etatJoueur.etatsScenario["tuto_premier_symbole_a_montrer"]?.equals("true", ignoreCase = true) == true
		}
		val tutoPremierSymbolePasse = remember(etatJoueur) {
			etatJoueur.etatsScenario["tuto_premier_symbole_passe"]?.equals("true", ignoreCase = true) == true
		}

		var showTutoPremierSymbole by rememberSaveable { mutableStateOf(false) }
		var forceBoutonDicoVisible by rememberSaveable { mutableStateOf(false) }

		// When the first-symbol tutorial is pending and tutorials are on, it waits 500 ms, then
		// forces the dictionary button visible and opens the tutorial dialog, whose step points at
		// that button's anchor. In every other case both flags are cleared.
		LaunchedEffect(tutoPremierSymboleAMontrer, tutoPremierSymbolePasse, etatJoueur.activerTutoriels, etatScenario) {
			val shouldFlash =
				etatJoueur.activerTutoriels &&
					tutoPremierSymboleAMontrer &&
					!tutoPremierSymbolePasse
			if (shouldFlash) {
				delay(500)
				forceBoutonDicoVisible = true
				showTutoPremierSymbole = true
			} else {
				showTutoPremierSymbole = false
				forceBoutonDicoVisible = false
			}
		}

		// Ferme d'abord les panneaux ouverts, puis quitte le document
		fun retourDocument() {
			// Each back press closes only the topmost panel, in this order: memos, symbol editor,
			// translator vision, dictionary. Closing the vision also clears the editor flag. Only
			// when nothing is open does it save the position and leave.
			if (afficherMemos) {
				afficherMemos = false
				return
			}
			if (showModifierSymbole) {
				showModifierSymbole = false
				return
			}
			if (visionTraducteur) {
				visionTraducteur = false
				showModifierSymbole = false
				return
			}
			if (isDictionnaireOuverts) {
				isDictionnaireOuverts = false
				return
			}
			sauvegarderPositionDocument()

			// Si on doit revenir à un lieu ou à un classeur, y retourner
			val fallbackLieu = viewModel.uiState.value.documentRetourLieu
			val fallbackClasseur = viewModel.uiState.value.documentRetourClasseur
			// A return to a place takes precedence over a return to a binder. Each target is
			// cleared before navigating, so it is used only once.
			if (!fallbackLieu.isNullOrBlank()) {
				viewModel.uiState.value.documentRetourLieu = null

				navController.allerA(Screen.lieu(fallbackLieu), false)
				return
			}
			if (!fallbackClasseur.isNullOrBlank()) {
				viewModel.uiState.value.documentRetourClasseur = null

				navController.allerA(Screen.classeur(fallbackClasseur), false)
				return
			}

			// Sinon : retour standard
			navController.retourJusqua(Screen.documents)
		}

		// Always enabled, so the system back gesture goes through retourDocument instead of
		// leaving the screen directly.
		BackHandler(enabled = true) {
			retourDocument()
		}
		when (document.format) {

			DocFormat.Html -> {
				// Remembered per document, so the asset file is read again only when the document
				// changes, not on every recomposition.
				val (html, baseUrl) = remember(document) { resolveHtmlAndBaseUrl(context, document) }

				Box(
					modifier = modifier
						.fillMaxSize()
						.background(Color.Black)
						.windowInsetsPadding(WindowInsets.systemBars),

				) {
					// Keyed on the document and orientation, so rotating the screen rebuilds the
					// viewer, and it applies the scroll target again for the new layout.
					key(document.nom, orientation) {
						android.util.Log.d(
							"DocScroll",
							"AfficherDocument runtimeAnchor=${runtimeAnchorForDoc?.anchorId} delta=${runtimeAnchorForDoc?.deltaCss} initialFraction=$initialFraction"
						)

						// The font factor is clamped to 0.5..2.5; a stored 3.0 renders as 2.5.
						val fontFactor = etatJoueur.tailleTexteDocuments.coerceIn(0.5f, 2.5f)
						val sortilegesConnus = etatJoueur.sortilegesConnus.map { s -> s.nom }
						PaperHtmlViewer(
							html,
							baseUrl,
							document.imageFond,
							Modifier.fillMaxSize(),
							viewModel,
							navController,
							document.nom,
							{ _: Char ->
								if (!etatScenario) {
									// A monotonic clock; each new value restarts the 5 s hide
									// timer above.
									lastDicoKeepAliveAt = SystemClock.elapsedRealtime()
									if (!boutonDicoVisible) {
										boutonDicoVisible = true
									}
								}
							},
							{ chaine: String ->
								if (etatScenario) {
									// In vision mode the reported string opens the translation
									// overlay and hides the dictionary button, which belongs only
									// to the non-vision mode.
									chaineVision = chaine
									visionTraducteur = true
									boutonDicoVisible = false
									afficherTutoSymboleNonTraduisibleSiBesoin(chaine, viewModel)
								}
							},
							state,
							if (utiliserFractionInitiale) initialFraction else 0f,
							runtimeAnchorForDoc?.anchorId,
							runtimeAnchorForDoc?.deltaCss ?: 0f,
							orientation,
							{ positionRestauree = true },
							fontFactor,
							sortilegesConnus
						)
					}

					// Layers are ordered with zIndex: animation overlay 1000, action buttons 1001,
					// vision overlay 1002, back button 2000.
					SymboleAnimOverlay(
						viewModel,
						Modifier
							.fillMaxSize()
							.zIndex(1000f)
					)
					Row(
						modifier = Modifier
							.fillMaxSize()
							.padding(16.dp)
							.zIndex(1001f),
						horizontalArrangement = Arrangement.Start,
						verticalAlignment = Alignment.Bottom
					) {
						// Sans la Vision du Traducteur : bouton d'ouverture du dictionnaire
						if (!etatScenario && (boutonDicoVisible || forceBoutonDicoVisible)) {
							// Opening the dictionary clears both visibility flags, so the button
							// does not stay over the open panel.
							FloatingActionButton(
								onClick = {
									isDictionnaireOuverts = true
									boutonDicoVisible = false
									forceBoutonDicoVisible = false
								},
								modifier = Modifier
									.padding(end = 8.dp)
									.tutorialAnchor("fab_dictionnaire", visionTraducteurRegistry)

							) {
								Text("Dictionnaire")
							}
						}

						// Avec la Vision du Traducteur : bouton de fermeture de la vision
						if (etatScenario && (visionTraducteur || forceBoutonDicoVisible)) {
							// forceBoutonDicoVisible also shows this button during the
							// first-symbol tutorial, with no vision open, so the
							// "fab_dictionnaire" anchor exists. The two buttons share that anchor
							// name, but their etatScenario conditions exclude each other, so only
							// one is ever drawn.
							FloatingActionButton(
								onClick = {
									visionTraducteur = false
									chaineVision = ""
								},
								modifier = Modifier.tutorialAnchor("fab_dictionnaire", visionTraducteurRegistry)
							) {
								Text("Fermer")
							}
						}
					}

					if (isDictionnaireOuverts) {
						// In portrait the panel sits at the bottom, 90% wide and 50% high; in
						// landscape it sits on the right, 50% wide and 90% high.
						val portrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
						Box(modifier = Modifier.fillMaxSize()) {
							val panneauModifier = if (portrait) {
								Modifier
									.align(Alignment.BottomCenter)
									.fillMaxWidth(0.9f)
									.fillMaxHeight(0.5f)
							} else {
								Modifier
									.align(Alignment.CenterEnd)
									.fillMaxHeight(0.9f)
									.fillMaxWidth(0.5f)
							}
							Box(
								modifier = panneauModifier
									.background(Color.White.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
									.border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
									.padding(16.dp),
								contentAlignment = Alignment.TopCenter
							) {
								DictionnaireSymboles(etatJoueur.symboblesConnus, viewModel, navController, false)
							}
						}
					}

					// Requires a non-blank string, so a vision flag left on after "Fermer" clears
					// chaineVision draws nothing.
					if (etatScenario && visionTraducteur && chaineVision.isNotBlank()) {
						Box(
							modifier = Modifier
								.fillMaxSize()
								.zIndex(1002f)
						) {
							Column(
								modifier = Modifier
									.fillMaxWidth()
									.padding(start = 16.dp, top = 50.dp, end = 16.dp)
									.align(Alignment.TopCenter)
							) {
								// Observes the player state afresh, so translations saved from the
								// dialog show up in the overlay.
								val etatJoueurCourant = viewModel.etatJoueur.observeAsState().value ?: EtatJoueur()
								VisionTraducteurInteractif(
									chaineVision,
									etatJoueurCourant,
									{ c: Char ->
										if (QinqoSymbolRules.isTranslatable(c)) {
											viewModel.jukebox.jouerBruit(R.raw.clic_feutre)
											symboleSelectionne = Symbole.getSymboleByChar(c)
											showModifierSymbole = symboleSelectionne != null
										}
									},
									TutorialRegistry()
								)
								if (showModifierSymbole && symboleSelectionne != null) {
									DictionnaireSymbolesDialog(
										symboleSelectionne!!,
										viewModel,
										{ trad: String, niveau: Int ->
											viewModel.mettreAJourSymbole(symboleSelectionne!!.caractere, trad, niveau, navController)
											showModifierSymbole = false
										},
										{ showModifierSymbole = false }
									)
								}
								Spacer(modifier = Modifier.height(57.dp))
							}
						}
					}

					if (afficherTutoDoc) {
						TutorialHost(
							DocumentAfficherTutorial.steps(),
							true,
							viewModel,
							registry,
							{
								// Finishing marks the tutorial as passed, so it does not appear
								// again; skipping instead turns tutorials off globally.
								changerEtatScenario("tuto_doc_symboles_passe", true, viewModel)
								afficherTutoDoc = false
							},
							{
								viewModel.toggleTutorials(false)
								afficherTutoDoc = false
							}
						)
					}

					if (showTutoPremierSymbole) {
						// The dismiss request does nothing, so tapping outside or pressing back
						// cannot close the dialog; only the tutorial's finish or skip callbacks
						// close it. Turning off the platform default width lets the box fill the
						// screen.
						Dialog(
							onDismissRequest = {},
							properties = DialogProperties(usePlatformDefaultWidth = false)
						) {
							Box(modifier = Modifier.fillMaxSize()) {
								TutorialHost(
									listOf(
										TutorialStep(
											"premier_symbole_doc_1",
											"Premier symbole déniché",
											"Bravo, tu as trouvé ton premier symbole. Essaie de le traduire.",
											"fab_dictionnaire"
										)
									),
									true,
									viewModel,
									visionTraducteurRegistry,
									{
										// The first character of the stored value; it is null when
										// the key is missing or the value is empty, and then no
										// dictionary tutorial is scheduled.
										val dernierSymbole =
											etatJoueur.etatsScenario["tuto_dernier_symbole_acquis"]?.firstOrNull()
										changerEtatScenario("tuto_premier_symbole_passe", true, viewModel)
										changerEtatScenario("tuto_premier_symbole_a_montrer", false, viewModel)
										if (dernierSymbole != null) {
											viewModel.programmerTutoSymboleDictionnaire(dernierSymbole)
										}
										showTutoPremierSymbole = false
										forceBoutonDicoVisible = false
									},
									{
										viewModel.toggleTutorials(false)
										showTutoPremierSymbole = false
										forceBoutonDicoVisible = false
									}
								)
							}
						}
					}
				}

			}

			// Plain text uses 18 sp scaled by the same clamped factor; a factor of 1.5 gives 27
			// sp.
			DocFormat.Plain -> {
				PaperScrollContainer(
					document.imageFond,
					modifier
						.fillMaxSize()
						.windowInsetsPadding(WindowInsets.systemBars)
				) { _ ->
					Text(
						text = document.contenu,
						style = MaterialTheme.typography.bodyLarge.copy(
							fontSize = (etatJoueur.tailleTexteDocuments.coerceIn(0.5f, 2.5f) * 18f).sp
						)
					)
				}
			}

		}
		// Drawn after the document content, so the memo overlay covers it in either format.
		if (afficherMemos) {
			MemosOverlay(viewModel, navController, { afficherMemos = false })
		}

		val testTag = "document/${document.nom}"
		// Placed at zIndex 2000 in the top-left corner so it stays above every overlay. Its back
		// action goes through the same panel-closing order as the system back gesture.
		BoutonRetour(
			false,
			{ retourDocument() },
			viewModel,
			testTag,
			Modifier
				.fillMaxSize()
				.padding(0.dp)
				.zIndex(2000f)
				.wrapContentSize(Alignment.TopStart),
			isMemoButton = true,
			onMemoClick = { afficherMemos = true }
		)
	}

	/**
	 * Loads text content of an asset relative to app assets.
	 */
	fun loadAssetText(context: Context, assetPath: String): String {
		// Reads the whole asset and decodes it as UTF-8; use closes the stream. A path that does
		// not exist makes AssetManager.open throw an IOException.
		context.assets.open(assetPath).use { input ->
			val bytes = input.readBytes()
			return bytes.decodeToString()
		}
	}

	/*
	 * Derives a "file:///android_asset/.../" base url from an asset path, so relative links like
	 * "css/style.css" or "images/pic.png" resolve inside the HTML.
	 */
	fun deriveAssetsBaseUrl(assetPath: String): String {
		val parentFolder = assetPath.substringBeforeLast('/', missingDelimiterValue = "")
		return if (parentFolder.isEmpty()) {
			"file:///android_asset/"
		} else {
			"file:///android_asset/$parentFolder/"
		}
	}

	/**
	 * Heuristic: does the string look like raw HTML?
	 */
	fun looksLikeRawHtml(s: String): Boolean {
		// Leading whitespace is ignored. Because && binds tighter than ||, the last test needs
		// both a leading "<" and a closing tag: "  <p>x</p>" matches, while "<br>" alone does not.
		val t = s.trimStart()
		return t.startsWith("<!doctype", ignoreCase = true) ||
				t.startsWith("<html", ignoreCase = true) ||
				t.startsWith("<") && t.contains("</")
	}

	/**
	 * Decide what to render:
	 * - If Document.contenu is HTML (raw), return it directly; baseUrl falls back to document.baseUrl, otherwise "file:///android_asset/".
	 * - Else treat contenu as asset relative path; load file; baseUrl = document.baseUrl or deriveAssetsBaseUrl(path).
	 */
	fun resolveHtmlAndBaseUrl(context: Context, document: Document): Pair<String, String> {
		// Throws IllegalArgumentException for any format other than Html.
		require(document.format == DocFormat.Html) { "resolveHtmlAndBaseUrl: document.format must be Html" }
		val contenu = document.contenu

		// Raw HTML is returned as it is, with the document's base URL or the assets root.
		// Otherwise contenu is read as an asset path, and the base URL comes from that path's
		// folder.
		return if (looksLikeRawHtml(contenu)) {
			val baseUrl = document.baseUrl ?: "file:///android_asset/"
			contenu to baseUrl
		} else {
			val html = loadAssetText(context, contenu)
			val baseUrl = document.baseUrl ?: deriveAssetsBaseUrl(contenu)
			html to baseUrl
		}
	}
