/*
 * Enumerates the automatic popup choices, with NONE as the value when neither of the other two
 * applies.
 */
package fr.talbetra.qinqo.composables

enum class PopupAccueilAuto {
    NOTES_BD,
    NEWSLETTER,
    NONE
}
