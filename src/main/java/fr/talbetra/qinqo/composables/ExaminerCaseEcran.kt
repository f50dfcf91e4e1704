/*
 * Lets the player point the camera at a comic panel: frames from CameraX, or bitmaps from
 * SourceImageSubstitut on a device with no camera, are read by ML Kit text recognition, and each
 * new text is matched against the recognisable panels so the scenario can react. Frames arrive on
 * one single-thread executor and recognition runs on a second single-thread dispatcher, with two
 * atomic flags shared between them: one stops work once the camera is disposed, the other lets
 * only one recognition run at a time. RequestCameraPermission is a separate gate that shows its
 * content only once the camera permission is granted, and reagirReconnaissance passes a result's
 * symbols, specials, achievements and events to the view model.
 */
package fr.talbetra.qinqo.composables

// Fichier nommé ExaminerCaseEcran.kt et non ExaminerCase.kt : la classe que le compilateur Compose
// tirerait de ExaminerCase.kt porterait le nom de l'objet ComposableSingletons$ExaminerCaseKt.

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Source d'images pour un appareil sans caméra : quand elle est posée, ses images passent par la
 * même analyse que celles de la caméra.
 */
object SourceImageSubstitut {
    /**
     * Volatile because it is set from outside and read from the polling loop in ExaminerCase;
     * while it is null that loop analyses nothing.
     */
    @Volatile
    var fournir: ((Context) -> Bitmap?)? = null
}

/**
 * N'affiche son contenu qu'une fois la caméra autorisée ; sinon propose l'autorisation, puis les
 * réglages après un refus. L'autorisation est relue au retour des réglages.
 */
@Composable
fun RequestCameraPermission(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Checked again on each ON_RESUME, since the permission can change in the system settings
    // while this screen is in the background.
    fun estAccordee() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    var accordee by remember { mutableStateOf(estAccordee()) }
    // rememberSaveable keeps the refusal across recreation so the settings button stays shown,
    // while accordee is simply checked again.
    var refusee by rememberSaveable { mutableStateOf(false) }
    // One result sets both flags: a grant shows the content, a refusal adds the button to the app
    // settings.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        accordee = ok
        refusee = !ok
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) accordee = estAccordee()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect requires this returned object, which is what runs when the lifecycle
        // owner changes or the gate leaves composition.
        PermissionObserverDisposable(lifecycleOwner, observer)
    }

    // Returning early skips the permission UI once access is granted.
    if (accordee) {
        content()
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Button(
            onClick = { launcher.launch(Manifest.permission.CAMERA) },
            modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons)),
            content = `ComposableSingletons$ExaminerCaseKt`.texteAutoriserCamera
        )
        if (refusee) {
            Button(
                onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                },
                modifier = Modifier
                    .padding(top = 16.dp)
                    .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons)),
                content = `ComposableSingletons$ExaminerCaseKt`.texteOuvrirReglages
            )
        }
    }
}

/**
 * Examiner une case de la BD : aperçu de la caméra, lecture du texte de chaque image analysée, puis
 * reconnaissance de la case et réaction du scénario. En mode admin, l'état de la lecture, le texte
 * lu et le résultat sont affichés.
 */
@Composable
fun ExaminerCase(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    context: Context,
    isAdmin: Boolean
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    val texteOcr = remember { mutableStateOf("") }
    val dernierEtatOcr = remember { mutableStateOf("") }
    // Only read in this function; it is handed to CameraDisposableEffect and runOcr, and once it
    // is true it stops new frames and a late camera bind.
    val cameraDisposed = remember { AtomicBoolean(false) }
    // Set while a recognition runs and read from both the analyzer thread and the recognition
    // thread, hence an AtomicBoolean.
    val ocrEnCours = remember { AtomicBoolean(false) }
    // Filled only after a successful bind, and passed to CameraDisposableEffect.
    val boundCameraProvider = remember { AtomicReference<ProcessCameraProvider?>(null) }
    val preview = remember { Preview.Builder().build() }
    val imageAnalyzer = remember {
        // KEEP_ONLY_LATEST makes CameraX drop older frames while the analyzer is busy, so text is
        // read from the newest image.
        ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
    }
    val recognizer = remember { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    // Recognition gets its own thread so that a slow read never holds up frame delivery on
    // cameraExecutor.
    val ocrDispatcher = remember { Executors.newSingleThreadExecutor().asCoroutineDispatcher() }
    // SupervisorJob keeps one failed recognition from cancelling the scope for later frames.
    val ocrScope = remember { CoroutineScope(SupervisorJob() + ocrDispatcher) }
    var resultat by remember { mutableStateOf<ReconnaissanceResult?>(null) }
    val registry = remember { TutorialRegistry() }
    var tutorielVisible by remember { mutableStateOf(false) }
    val aUneCamera = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) }

    // Une seule lecture à la fois ; les images arrivées pendant une lecture sont ignorées
    fun analyser(bitmap: Bitmap, rotation: Int, tStart: Long) {
        // compareAndSet claims the single slot atomically: if two frames arrive together, only one
        // starts a job and the other returns.
        if (cameraDisposed.get() || !ocrEnCours.compareAndSet(false, true)) return
        ocrScope.launch {
            try {
                runOcr(bitmap, rotation, tStart, recognizer, cameraDisposed, dernierEtatOcr, texteOcr)
            } finally {
                // Released in finally so that an exception or cancellation inside runOcr does not
                // block every later frame.
                ocrEnCours.set(false)
            }
        }
    }

    DisposableEffect(Unit) {
        CameraDisposableEffect(
            cameraDisposed, imageAnalyzer, boundCameraProvider, preview, ocrScope, recognizer,
            cameraExecutor, ocrDispatcher
        )
    }

    LaunchedEffect(Unit) {
        // etatJoueur is read once, when the effect starts; a null scenario state counts as not yet
        // passed, so the tutorial is shown.
        tutorielVisible = etatJoueur.activerTutoriels &&
            getEtatScenarioBooleanNow("tuto_examiner_case_passer", viewModel) != true
        if (!aUneCamera) {
            // Sans caméra, les images de substitution passent par la même analyse
            while (isActive) {
                // Polled once a second with rotation 0; the time taken here is passed on like a
                // camera frame's start time.
                SourceImageSubstitut.fournir?.invoke(context)?.let { analyser(it, 0, SystemClock.elapsedRealtime()) }
                delay(1000)
            }
            // Returning skips the analyzer and the camera binding, which both need a camera.
            return@LaunchedEffect
        }
        imageAnalyzer.setAnalyzer(cameraExecutor) { imageProxy ->
            val tStart = SystemClock.elapsedRealtime()
            // Busy or disposed frames are closed untouched, which skips the bitmap conversion;
            // each proxy must be closed for CameraX to deliver more frames.
            if (cameraDisposed.get() || ocrEnCours.get()) {
                imageProxy.close()
                return@setAnalyzer
            }
            // The bitmap and rotation are taken before close, since the proxy's image cannot be
            // used after it.
            val bitmap = imageProxy.toBitmap()
            val rotation = imageProxy.imageInfo.rotationDegrees
            imageProxy.close()
            analyser(bitmap, rotation, tStart)
        }
        try {
            val provider = withContext(Dispatchers.IO) {
                // getInstance returns a future; it is awaited on the IO dispatcher so the wait
                // does not block the main thread.
                awaitCameraProvider(ProcessCameraProvider.getInstance(context))
            }
            // The screen may have been disposed during the wait, and binding then would start the
            // camera for a screen that is gone.
            if (cameraDisposed.get()) return@LaunchedEffect
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalyzer)
            boundCameraProvider.set(provider)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling this effect is not reported as a camera failure below.
            throw e
        } catch (e: Exception) {
            Log.e("CameraX", "Liaison de la caméra échouée", e)
            // The message falls back to the exception's class name and is shown only in the admin
            // panel.
            dernierEtatOcr.value = "Erreur caméra : ${e.message ?: e.javaClass.simpleName}"
        }
    }

    // Chaque nouveau texte lu est confronté aux cases reconnaissables
    LaunchedEffect(texteOcr.value) {
        val texte = texteOcr.value
        // The effect is keyed on the text, so the same text read twice in a row runs nothing the
        // second time, while any different text does.
        if (texte.isBlank()) return@LaunchedEffect
        // The characters of the symbols the player knows, passed to examinerCaseResult; repeated
        // characters collapse into one entry.
        val possedes = etatJoueur.symboblesConnus.map { it.caractere }.toSet()
        // A null result triggers nothing and leaves the previous resultat on the admin panel.
        val r = examinerCaseResult(texte, viewModel, possedes) ?: return@LaunchedEffect
        // resultat feeds the admin panel, and the reaction runs on the same result right after.
        resultat = r
        reagirReconnaissance(r, viewModel, navController)
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)) {
        if (aUneCamera) {
            // Aperçu : la surface de la TextureView est donnée à la Preview de CameraX
            AndroidView(
                factory = { ctx ->
                    TextureView(ctx).apply {
                        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                                // The surface provider is set only once the TextureView has a
                                // texture, so CameraX is given a surface as soon as one exists.
                                preview.setSurfaceProvider { request ->
                                    texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                                    val surface = Surface(texture)
                                    // The surface is released in the callback CameraX runs once it
                                    // stops using it.
                                    request.provideSurface(surface, ContextCompat.getMainExecutor(ctx)) { surface.release() }
                                }
                            }
                            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                            // Returning true lets the TextureView release the SurfaceTexture
                            // itself.
                            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true
                            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
                        }
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        }

        if (isAdmin) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(8.dp)
            ) {
                Text(dernierEtatOcr.value, color = Color.Yellow, fontSize = 12.sp)
                Text(texteOcr.value, color = Color.White, fontSize = 12.sp)
                resultat?.let { r ->
                    Text(
                        "Similarité ${r.meilleureSimilarite} · ${r.contexteCaseLaPlusProbable ?: "-"} · " +
                            "${r.elementsReconusTous.size} élément(s) · ${r.specialsReconus.size} spécial(aux) · " +
                            "symboles ${r.symbolesScannes.map { it.caractere }.joinToString("")}",
                        color = Color.Green,
                        fontSize = 12.sp
                    )
                }
            }
        }

        // The shortcut to the symbol dictionary is shown only once the player knows at least one
        // symbol.
        if (etatJoueur.symboblesConnus.isNotEmpty()) {
            FloatingActionButton(
                onClick = {
                    viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.symboles) }
                },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons)),
                content = `ComposableSingletons$ExaminerCaseKt`.iconeVoirDictionnaire
            )
        }

        BoutonRetour(
            true,
            { navController.retour() },
            viewModel,
            "examiner_case",
            Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.TopStart)
        )

        // Closing saves the scenario flag checked in the first LaunchedEffect, so the tutorial
        // stays hidden on later visits; disabling all turns tutorials off without setting that
        // flag.
        TutorialHost(
            steps = ExaminerCaseTutorial.steps(),
            visible = tutorielVisible,
            viewModel = viewModel,
            registry = registry,
            onCloseThisTutorial = {
                tutorielVisible = false
                changerEtatScenario("tuto_examiner_case_passer", true, viewModel)
            },
            onDisableAllTutorials = {
                tutorielVisible = false
                viewModel.toggleTutorials(false)
            }
        )
    }
}

/**
 * Réaction à une case reconnue : nouveaux symboles, cases spéciales, puis chaque lieu, personnage ou
 * document reconnu dans le contexte EXAMINER_CASE_* qui lui correspond.
 */
private fun reagirReconnaissance(
    r: ReconnaissanceResult,
    viewModel: QinqoViewModel,
    navController: QinqoNavController
) {
    // New symbols are added first, then specials react, then the other elements, each list in its
    // own order.
    if (r.nouveauxSymbolesPourAnim.isNotEmpty()) {
        viewModel.ajouterSymbolesInconnus(r.nouveauxSymbolesPourAnim, navController, animer = true)
    }
    // A new ReactionScenario is created for each special and each event.
    r.specialsReconus.forEach { ReactionScenario().reagirSpecialReconnu(it, viewModel, navController) }
    // Each element type maps to its own context string, and an element of any other type is
    // skipped.
    r.elementsReconusTous.forEach { element ->
        val (nom, contexte) = when (element) {
            is Lieu -> element.nom to "EXAMINER_CASE_LIEU"
            is Personnage -> element.nom to "EXAMINER_CASE_PERSONNAGE"
            is Document -> element.nom to "EXAMINER_CASE_DOCUMENT"
            is Succes -> {
                // Achievements go to the view model instead of the scenario event, and
                // return@forEach moves on to the next element.
                viewModel.ajouterSucces(element, navController)
                return@forEach
            }
            else -> return@forEach
        }
        ReactionScenario().reagirEvenement(
            nomEntite = nom,
            objetAssocie = element,
            contexte = contexte,
            viewModel = viewModel,
            navController = navController
        )
    }
}
