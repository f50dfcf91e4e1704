package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Singleton composables for ComposableSingletonsSortilegeInvoquerKt.
 */
internal object ComposableSingletonsSortilegeInvoquerKt {
  /**
   * Lambda #1 for the content of a Button
   */
  public var `lambda-1`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Passer en écriture manuelle") }

  /**
   * Lambda #2 for the content of a TextButton
   */
  public var `lambda-2`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Rester en dictée vocale") }

  /**
   * Lambda #3 showing the spell formula text
   */
  public var `lambda-3`: @Composable() (() -> Unit) =
      @Composable
      { Text(text = "Formule du sortilège…") }

  /**
   * Lambda #4 for the content of a Button
   */
  public var `lambda-4`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Lancer le sortilège") }

  /**
   * Lambda #5 for the content of a TextButton
   */
  public var `lambda-5`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Repasser en dictée vocale") }

  /**
   * Lambda #6 for the content of a TextButton
   */
  public var `lambda-6`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Fermer") }

  /**
   * Lambda #7 showing the confirmation question
   */
  public var `lambda-7`: @Composable() (() -> Unit) =
      @Composable
      { Text(text = "Veux-tu vraiment repasser en dictée vocale ?") }

  /**
   * Lambda #8 for the content of a TextButton
   */
  public var `lambda-8`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Oui") }

  /**
   * Lambda #9 for the content of a TextButton
   */
  public var `lambda-9`: @Composable() (RowScope.() -> Unit) =
      @Composable
      { Text(text = "Non") }
}
