package fr.talbetra.qinqo.composables

// ─────────────────────────────────────────────────────────────────────────────
// Mode d'ajustement de la vidéo dans le cadre.
//
//  Fit  : la vidéo est ENTIÈREMENT visible, avec d'éventuelles bandes.
//
//  Crop : plein cadre, recadrage si nécessaire.
// ─────────────────────────────────────────────────────────────────────────────
enum class VideoScale { Fit, Crop }
