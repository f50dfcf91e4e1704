/*
 * Holds a single string identifier; as a data class, equality compares that identifier.
 */
package fr.talbetra.qinqo.data.model

data class SpecialReconnu(val identifiant: String)
