/*
 * This is Room's 6→7 step. It adds torrentUrls to MovieDto and creates the TorrentMetadata table,
 * keyed by hash.
 */
package com.renvibex.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class MainDB_AutoMigration_6_7_Impl : Migration(6, 7) {

    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `MovieDto` ADD COLUMN `torrentUrls` TEXT NOT NULL DEFAULT '[]'")
        // ON DELETE CASCADE ties each row to a MovieDto id. When foreign keys are enforced,
        // deleting that movie also deletes its torrent metadata, for example through
        // MovieDao.clearWatchedTimestamps.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TorrentMetadata` (`hash` TEXT NOT NULL, `movieId` TEXT NOT NULL, `metadata` BLOB NOT NULL, `hasAnythingOnDisk` INTEGER NOT NULL, `selectedFiles` TEXT NOT NULL, PRIMARY KEY(`hash`), FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TorrentMetadata_movieId` ON `TorrentMetadata` (`movieId`)")
    }
}
