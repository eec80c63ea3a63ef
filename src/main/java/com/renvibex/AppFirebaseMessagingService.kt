/*
 * Handles registration callbacks from Firebase messaging. It sends the new installation id to the
 * backend through MainApi, but only when a user key is stored. It also creates the push
 * notification channel on Android O and newer. The network call runs on an IO coroutine, while the
 * channel is created synchronously in the callback.
 */
package com.renvibex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.renvibex.api.MainApi
import com.renvibex.dto.UpdateTokenRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppFirebaseMessagingService : FirebaseMessagingService() {
    override fun onRegistered(installationId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val preferences = Preferences(applicationContext)
            val mainApi = MainApi.getInstance(applicationContext, preferences)
            // Without a stored user key the id is not sent. Request failures are only printed, and
            // the update is not retried.
            if (!preferences.userKey.isNullOrEmpty()) try {
                mainApi.updateFirebaseToken(UpdateTokenRequest(installationId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID, "Пуш-уведомления",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }

    companion object {
        const val CHANNEL_ID = "push"
    }
}
