/*
 * Bundles a FormePoigneeCoffreFort with a DirectionCoffreFort; as a data class, two instances are
 * equal only when both values match.
 */
package fr.talbetra.qinqo.lieux

internal data class EtapeCoffreFort(val poignee: FormePoigneeCoffreFort, val position: DirectionCoffreFort)
