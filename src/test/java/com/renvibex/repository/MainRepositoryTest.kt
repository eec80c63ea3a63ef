/*
 * Runs MainRepository's sign-in, sign-out and movie calls against the server StubServer starts.
 * The device is chosen through Settings.Secure.ANDROID_ID, which every test sets in @Before and
 * may change before a request. The tests check that an accepted key is stored in Preferences and
 * that the push token reaches the server, that a refused or unknown key is not kept, and that a
 * cached movie keeps its watched time once the network fails.
 */
package com.renvibex.repository

import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.renvibex.App
import com.renvibex.AppFirebaseMessagingService
import com.renvibex.Preferences
import com.renvibex.StubServer
import java.lang.reflect.Proxy
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val repository = app.mainRepository
    private val preferences = Preferences(app)

    @Before
    fun start() {
        StubServer.start()
        device("test-device")
    }

    /**
     * The repository sends this id as the device, so changing it makes the next login come from
     * another device.
     */
    private fun device(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun signInStoresTheKeyAndTheServerGetsThePushToken() = runBlocking {
        assertEquals(true, repository.login("test-user-key")?.success)
        assertEquals("test-user-key", preferences.userKey)
        // The Firebase stand-in hands the registration to the app's messaging service
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.hasExtra("installation_id") }
        Robolectric.buildService(AppFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        val id = intent.getStringExtra("installation_id")!!
        val until = System.currentTimeMillis() + 10_000
        // Polls the server's state page every 50 ms, for up to 10 s, until it lists this
        // installation id.
        while (!URL("https://api.service.example/_stub/state").readText().contains(id)) {
            check(System.currentTimeMillis() < until) { "no push token on the server" }
            Thread.sleep(50)
        }
        assertEquals(true, repository.logout()?.success)
        assertNull(preferences.userKey)
    }

    @Test
    fun aRefusedKeyIsNotKept() = runBlocking {
        // free-user-key allows one device: a second one gets success=false
        device("first-device")
        repository.login("free-user-key")
        device("second-device")
        assertEquals(false, repository.login("free-user-key")?.success)
        // The refused login leaves userKey null.
        assertNull(preferences.userKey)
        // Signs the first device out again, which frees the key's one device.
        device("first-device")
        preferences.userKey = "free-user-key"
        repository.logout()
        // Keeps runBlocking's result, and so the test method's return type, Unit, as JUnit
        // requires.
        Unit
    }

    @Test
    fun anUnknownKeyIsDroppedAndTheCallRetried() = runBlocking {
        preferences.userKey = "stale-key"
        assertNotNull(repository.getFullMovie("1001"))
        // The server refused stale-key: the repository cleared it and the repeated call still
        // returned the movie.
        assertNull(preferences.userKey)
    }

    @Test
    fun aMovieFromTheNetworkIsShownFromTheCacheWithItsWatchedTime() = runBlocking {
        repository.cacheMovie(repository.getFullMovie("1001")!!)
        repository.markAsWatched("1001", null)
        // Opened again online, the details screen caches it again
        repository.cacheMovie(repository.getFullMovie("1001")!!)
        // Server down: new connections go to a proxy nobody listens on, the open ones are dropped
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")
        try {
            // mainApi is a Retrofit proxy. Its handler's Retrofit field gives the OkHttpClient,
            // whose pooled connections are evicted, so that every later request opens a new
            // connection through the proxy set above.
            val handler = Proxy.getInvocationHandler(repository.mainApi)
            val retrofit = handler.javaClass.declaredFields.first { it.type == Retrofit::class.java }
                .apply { isAccessible = true }.get(handler) as Retrofit
            (retrofit.callFactory() as OkHttpClient).connectionPool.evictAll()
            repository.syncNotifications()
            // getFullMovie has to come from the cache here, and the watched time set by
            // markAsWatched must have survived the second cacheMovie.
            assertTrue(repository.getFullMovie("1001")!!.watchedTimestamp > 0)
        } finally {
            // Cleared even when the test fails, so later tests reach the server again.
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
    }
}
