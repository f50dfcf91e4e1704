/*
 * Sealed base type for UI events, whose subclasses must live in this package and module.
 */
package fr.talbetra.qinqo.ui.interactivite

sealed class UiEvent
