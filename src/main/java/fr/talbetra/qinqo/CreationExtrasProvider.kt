/*
 * Wraps an optional producer as a function that returns the CreationExtras used when creating view
 * models.
 */
package fr.talbetra.qinqo

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // With a null producer, the activity's default extras are returned instead.
        return extrasProducer?.invoke() ?: owner.defaultViewModelCreationExtras
    }

}
