/*
 * Declares four constants, SHOW through FINI; reordering them changes each ordinal and every
 * compareTo result.
 */
package fr.talbetra.qinqo.lieux

enum class EtapeReso {
    SHOW,
    TRANSFERT,
    MAIN,
    FINI
}
