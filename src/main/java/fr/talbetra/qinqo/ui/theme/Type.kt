package fr.talbetra.qinqo.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import fr.talbetra.qinqo.R

// Police CC Meanwhile (res/font), normale et grasse
val fontCCMeanWhile = FontFamily(
    Font(R.font.ccmeanwhile, FontWeight.Normal),
    Font(R.font.ccmeanwhile_bold, FontWeight.Bold)
)

// Typographie Material 3 par défaut, utilisée dans les aperçus
val typoDefaut = Typography()

// Typographie de l'appli : les titres en blanc, comme le contenu des surfaces sombres du thème
val typography = Typography().run { copy(titleMedium = titleMedium.copy(color = White)) }
