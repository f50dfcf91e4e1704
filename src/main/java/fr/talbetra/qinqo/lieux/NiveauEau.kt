/*
 * Lists the water levels in declared order, from CRAIE up to MAXIMUM.
 */
package fr.talbetra.qinqo.lieux

enum class NiveauEau { CRAIE, CHAMP1, CHAMP2, CITE_SANS_LANGAGE, MAXIMUM }
