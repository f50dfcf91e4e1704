/*
 * Marks the Rouillaude scenario step as done in the saved player state by adding two named
 * documents and setting scenario flags, then passes a toast message to the view model's scenario
 * trigger.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

internal suspend fun appliquerPatchRouillaude(qinqoViewModel: QinqoViewModel) {
    qinqoViewModel.qinqoDataStore.saveEtatJoueur { joueur -> joueur.appliquerPatchRouillaude() }
    qinqoViewModel.triggerScenario("TOAST", "Patch Rouillaude appliqué")
}

private fun EtatJoueur.appliquerPatchRouillaude(): EtatJoueur {
    // Names not found in Reconnaissables.documents are silently dropped by mapNotNull, and
    // documents already owned under the same name are filtered out, so a second run adds nothing.
    val documentsAjoutes = listOf("Pages arrachées du carnet", "Mot de Félicien")
        .mapNotNull { nom -> Reconnaissables.documents.firstOrNull { document -> document.nom == nom } }
        .filter { document -> documentsPossedes.none { it.nom == document.nom } }
    return copy(
        documentsPossedes = documentsPossedes + documentsAjoutes,
        etatsScenario = etatsScenario.toMutableMap().apply {
            put("rouillaude_a_fait_revelation", "true")
            put("rouillaude_incident_valide", "true")
            put("rouillaude_pages_remises", "true")
            put("rouillaude_attend_incident_pour_pages", "false")
            put("patch_rouillaude_pages_manquantes", "true")
        }
    )
}
