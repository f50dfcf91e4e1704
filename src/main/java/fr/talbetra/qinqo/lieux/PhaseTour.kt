package fr.talbetra.qinqo.lieux

/**
 * This enum is file-private, so no other file can use these phases.
 */
private enum class PhaseTour { SELECTION, REVELATION, RESOLUTION, NETTOYAGE }
