/*
 * Names the four turn phases, declared in order from SELECTION to NETTOYAGE.
 */
package fr.talbetra.qinqo.lieux

internal enum class PhaseTour { SELECTION, REVELATION, RESOLUTION, NETTOYAGE }
