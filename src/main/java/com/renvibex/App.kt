/*
 * Creates the shared MainRepository when the process starts, then deletes the file from
 * Utils.getUpdateFile off the main thread.
 */
package com.renvibex

import android.app.Application
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class App : Application() {
    lateinit var mainRepository: MainRepository

    override fun onCreate() {
        super.onCreate()

        mainRepository = MainRepository(applicationContext)

        // Runs on the IO dispatcher so the file deletion does not block onCreate.
        GlobalScope.launch(Dispatchers.IO) {
            Utils.getUpdateFile(applicationContext).delete()
        }
    }
}
