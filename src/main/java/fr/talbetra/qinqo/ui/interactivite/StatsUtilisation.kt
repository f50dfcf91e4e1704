package fr.talbetra.qinqo.ui.interactivite

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this top-level: the delegate gives one DataStore per file per process.
 */
val Context.statsDataStore: DataStore<Preferences> by preferencesDataStore(name = "qinqo_stats")
