package com.renvibex

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.renvibex.downloads.VideoDownloads
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers for the app's WorkManager jobs. Robolectric makes a new application (and files
 * folder) for each test, while statics stay: the WorkManager that androidx.startup made stays tied
 * to the first one, so each test gets its own with the default configuration, and FileProvider's
 * cached roots and the VideoDownloads instance of an earlier test are dropped. Robolectric's network is connected but not validated, which
 * WorkManager's CONNECTED constraint asks for: it is marked validated here.
 */
object TestEnv {
    fun start(context: Context) {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        VideoDownloads::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        online(context)
        // null by default, and MainApi sends it with every signed-in request
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "robolectric")
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
    }

    /** Robolectric's network lacks the INTERNET capability, without which the app counts itself offline. */
    fun online(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, NetworkCapabilities.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build())
    }

    /** Waits (main looper idled, at most 30 s) until [done] holds. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The last work of the unique name [name] once it has finished. */
    fun finished(context: Context, name: String): WorkInfo {
        var info: WorkInfo? = null
        until { info = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().lastOrNull(); info?.state?.isFinished == true }
        return info!!
    }

    /** The stand-in's file bytes: a fixed pattern (stubs/api_server.py PATTERN). */
    fun pattern(size: Int) = ByteArray(size) { val i = it % 65521; (i * 7 + i / 256).toByte() }

    const val FILES = "https://main.service.example/files"
}
