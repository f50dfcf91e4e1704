/*
 * Checks that four fixed numeric ids resolve through the test app's resources to the expected
 * entry names, and that each loads as its kind: a drawable, a font, a raw stream and a non-empty
 * string.
 */
package fr.talbetra.qinqo

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ids pinned by the given R.java load through the app's resources. */
@RunWith(RobolectricTestRunner::class)
class RessourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun lesIdsEpinglesChargentLeursRessources() {
        val res = context.resources
        // The entry name is checked before each load, so an id that now points elsewhere fails
        // with the name it actually resolves to.
        assertEquals("splash_screen", res.getResourceEntryName(2131231329))
        assertNotNull(res.getDrawable(2131231329, null))
        assertEquals("qinqois", res.getResourceEntryName(2131296260))
        assertNotNull(ResourcesCompat.getFont(context, 2131296260))
        assertEquals("clic_feutre", res.getResourceEntryName(2131755031))
        // read() returns -1 only at the end of the stream, so a result of 0 or more proves the raw
        // file holds at least one byte.
        res.openRawResource(2131755031).use { assertTrue(it.read() >= 0) }
        assertEquals("games_app_id", res.getResourceEntryName(2131820657))
        assertTrue(res.getString(2131820657).isNotEmpty())
    }
}
