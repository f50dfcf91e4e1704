/*
 * Pairs an anchor identifier with a Float offset named deltaCss.
 */
package fr.talbetra.qinqo.data.model

data class DocumentRuntimeAnchor(
    val anchorId: String,
    val deltaCss: Float
)
