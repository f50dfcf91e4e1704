/*
 * Exposes the activity's view-model store as a function, reading it from the owner on each call.
 */
package fr.talbetra.qinqo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val owner: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.viewModelStore
}
