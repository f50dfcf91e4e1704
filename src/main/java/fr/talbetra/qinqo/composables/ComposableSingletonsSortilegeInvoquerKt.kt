package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Singleton composables for ComposableSingletonsSortilegeInvoquerKt.
 */
internal object ComposableSingletonsSortilegeInvoquerKt {
  /**
   * Shared lambda for the content of a Button
   */
  public var textePasserEcritureManuelle: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Passer en écriture manuelle") }

  /**
   * Shared lambda for the content of a TextButton
   */
  public var texteResterDicteeVocale: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Rester en dictée vocale") }

  /**
   * Shared lambda showing the spell formula text
   */
  public var texteFormuleSortilege: @Composable() (() -> Unit) =
      @Composable
      { Text(text = "Formule du sortilège…") }

  /**
   * Shared lambda for the content of a Button
   */
  public var texteLancerSortilege: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Lancer le sortilège") }

  /**
   * Shared lambda for the content of a TextButton
   */
  public var texteRepasserDicteeVocale: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Repasser en dictée vocale") }

  /**
   * Shared lambda for the content of a TextButton
   */
  public var texteFermer: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Fermer") }

  /**
   * Shared lambda showing the confirmation question
   */
  public var texteQuestionRepasserDicteeVocale: @Composable() (() -> Unit) =
      @Composable
      { Text(text = "Veux-tu vraiment repasser en dictée vocale ?") }

  /**
   * Shared lambda for the content of a TextButton
   */
  public var texteOui: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Oui") }

  /**
   * Shared lambda for the content of a TextButton
   */
  public var texteNon: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Non") }
}
