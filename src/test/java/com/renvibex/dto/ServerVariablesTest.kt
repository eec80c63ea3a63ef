/*
 * Decodes a server variables JSON object with the app's shared serializer, then checks the fields
 * and links derived from it and which TV server is chosen through Preferences.
 */
package com.renvibex.dto

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.renvibex.Preferences
import com.renvibex.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerVariablesTest {
    @Test
    fun serverJsonDecodesAndBuildsTheLinks() {
        val variables = Utils.serialization.decodeFromString<ServerVariables>(
            """{"main_domain":"m.example","api_ccdn":"tok","download_link":"https://d.example/dl?u=",
               "pro_link":"https://p.example/pro?a=1","blocked_adver":["ad"],"blocked_domains":["x","ad"],
               "servers":[{"_id":7,"domain":"s7"},{"_id":29,"name":"UA","domain":"s29"},{"_id":35,"domain":"s35"}]}"""
        )
        assertEquals("m.example", variables.mainDomain)
        assertEquals("tok", variables.detailsAuthKey)
        // adTimeout is absent from the JSON, so 30 is its default.
        assertEquals(30, variables.adTimeout)
        assertEquals(listOf("ad"), variables.videoBlockedDomains(false))
        // With true, blocked_domains join blocked_adver; "ad" appears only once although both
        // lists hold it.
        assertEquals(listOf("ad", "x"), variables.videoBlockedDomains(true))
        // The voice is added to the video link as a oneSound query, and that whole link is
        // percent-encoded again after download_link, so the space in "Dub A" ends up as %2520.
        assertEquals(
            "https://d.example/dl?u=https%3A%2F%2Fv.example%2Fa%3FoneSound%3DDub%2520A",
            variables.createDownloadLink("https://v.example/a", "Dub A")
        )
        assertEquals("https://v.example/a", variables.createExternalWatchLink("https://v.example/a", null))
        assertEquals("https://p.example/pro?a=1&user_id=5", variables.createPremiumLink(5))

        val preferences = Preferences(ApplicationProvider.getApplicationContext())
        // With no preferred id stored, s35 is chosen; after id 7 is stored, s7 is chosen.
        assertEquals("s35", variables.getPreferredTvServer(preferences)?.domain)
        preferences.preferredTvServerId = 7
        assertEquals("s7", variables.getPreferredTvServer(preferences)?.domain)
        // Only server 29 has a name in the JSON, so the first of tvServers is a nameless one,
        // shown as "???".
        assertEquals("???", variables.tvServers.first().name)
    }
}
