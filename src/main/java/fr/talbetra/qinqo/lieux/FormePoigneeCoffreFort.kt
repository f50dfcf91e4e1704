/*
 * Each constant carries a fixed starting DirectionCoffreFort, such as TRIANGLE starting at SE.
 */
package fr.talbetra.qinqo.lieux

internal enum class FormePoigneeCoffreFort(val positionInitiale: DirectionCoffreFort) {
    TRIANGLE(DirectionCoffreFort.SE),
    CARRE(DirectionCoffreFort.SO),
    ROND(DirectionCoffreFort.NE)
}
