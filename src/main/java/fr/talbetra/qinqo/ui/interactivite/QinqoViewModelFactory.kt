/*
 * Builds the QinqoViewModel from the application, data store and jukebox held by this factory,
 * since the default provider cannot pass these constructor arguments.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import fr.talbetra.qinqo.ui.son.Jukebox

// Factory pour fournir l'application, le datastore et le jukebox au ViewModel
class QinqoViewModelFactory(
    private val application: Application,
    private val qinqoDataStore: QinqoDataStore,
    private val jukebox: Jukebox
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself, and
        // any other class ends in the exception below.
        if (modelClass.isAssignableFrom(QinqoViewModel::class.java)) {
            return QinqoViewModel(application, qinqoDataStore, jukebox) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
