/*
 * Four levels from Aucun to Fort; comparisons follow this declaration order.
 */
package fr.talbetra.qinqo.data.model

enum class CoutInvocatoire {
    Aucun,
    Leger,
    Moyen,
    Fort
}
