/*
 * This is Room's 5→6 step, which adds two MovieDto columns. player2Id is nullable, while
 * player2Urls is NOT NULL, so existing rows get '[]'.
 */
package com.renvibex.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class MainDB_AutoMigration_5_6_Impl : Migration(5, 6) {

    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `MovieDto` ADD COLUMN `player2Id` TEXT DEFAULT NULL")
        connection.execSQL("ALTER TABLE `MovieDto` ADD COLUMN `player2Urls` TEXT NOT NULL DEFAULT '[]'")
    }
}
