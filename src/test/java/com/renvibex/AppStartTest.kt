/*
 * Checks under Robolectric that the repository App builds at startup loads the stub server's
 * series page and emits it on its flow.
 */
package com.renvibex

import androidx.test.core.app.ApplicationProvider
import com.renvibex.dto.Category
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appBuildsTheRepositoryThatDeliversTheServersCatalogue() = runBlocking {
        StubServer.start()
        val repository = ApplicationProvider.getApplicationContext<App>().mainRepository
        // Starting undispatched subscribes the collector before request runs, so an emission made
        // during request is not missed.
        val page = async(start = CoroutineStart.UNDISPATCHED) {
            repository.flow.first { it.first == Category.SERIES }
        }
        repository.request(this, Category.SERIES)
        assertEquals(listOf("1002"), page.await().second?.map { it.id })
    }
}
