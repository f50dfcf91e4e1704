/*
 * Holds one safe input: the dial's rotation direction and an optional handle shape.
 */
package fr.talbetra.qinqo.lieux

internal data class SaisieCoffreFort(
    val rotationBarillet: DirectionCoffreFort,
    val poigneeManipulee: FormePoigneeCoffreFort?
)
