/*
 * Upgrades the schema from version 4 to 5 in a single migrate call that runs its statements in
 * order on the given connection. Each CREATE INDEX follows the table it indexes, because an index
 * needs its table to exist first.
 */
package com.renvibex.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Creates the tables that no earlier step touches, with their indices, where they are still
 * missing; tables that already exist are left as they are.
 */
internal class MainDB_AutoMigration_4_5_Impl : Migration(4, 5) {

    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `HistoryDto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `query` TEXT NOT NULL)")
        // Deleting a MovieDto row also deletes its watched parts through this cascading foreign
        // key. The index on movieId that follows lets that cascade find the child rows by movie.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `WatchedPart` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `movieId` TEXT NOT NULL, `season` TEXT NOT NULL, `episode` TEXT NOT NULL, FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_WatchedPart_movieId` ON `WatchedPart` (`movieId`)")
        // Favorites and notifications are keyed by the movie's text id, so each movie has at most
        // one row in each of these tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `genres` TEXT NOT NULL, `rating` TEXT, `poster` TEXT, `listId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `genres` TEXT NOT NULL, `rating` TEXT, `poster` TEXT, PRIMARY KEY(`id`))")
        // Unlike WatchedPart, this table allows null season, episode and voice.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `movieId` TEXT NOT NULL, `url` TEXT NOT NULL, `season` TEXT, `episode` TEXT, `voice` TEXT, FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_PlaylistItem_movieId` ON `PlaylistItem` (`movieId`)")
    }
}
