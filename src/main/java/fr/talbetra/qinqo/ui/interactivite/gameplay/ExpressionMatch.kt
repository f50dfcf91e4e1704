package fr.talbetra.qinqo.ui.interactivite.gameplay

import fr.talbetra.qinqo.data.model.ExpressionTraduite

/** Une occurrence d'expression trouvee dans un texte, de [start] (inclus) a [endExclusive] (exclu). */
internal data class ExpressionMatch(val expr: ExpressionTraduite, val start: Int, val endExclusive: Int)
