/*
 * Tells how a Document's contenu is encoded: plain text or HTML.
 */
package fr.talbetra.qinqo.data.model

enum class DocFormat {
    Plain,
    Html
}
