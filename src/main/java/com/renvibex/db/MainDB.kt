/*
 * Defines the Room database at schema version 7 over seven entity tables and exposes six DAOs. An
 * older file is upgraded step by step. The hand-written migrations below cover 1→2, 2→3 and 3→4,
 * and the auto-migrations declared in the annotation cover 4→5, 5→6 and 6→7. getInstance registers
 * the hand-written ones with the builder, so the two sets together give a path to 7 from any
 * version 1 to 6.
 */
package com.renvibex.db

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.renvibex.dto.FavoriteDto
import com.renvibex.dto.HistoryDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.NotificationDto
import com.renvibex.dto.PlaylistItem
import com.renvibex.dto.TorrentMetadata
import com.renvibex.dto.WatchedPart

/**
 * Any version bump needs a matching migration step for each older version. Without one, Room
 * refuses to open an existing file, because getInstance sets no destructive fallback.
 */
@Database(
    entities = [
        MovieDto::class,
        HistoryDto::class,
        FavoriteDto::class,
        PlaylistItem::class,
        NotificationDto::class,
        WatchedPart::class,
        TorrentMetadata::class,
    ], version = 7, autoMigrations = [
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6),
        AutoMigration(from = 6, to = 7)
    ]
)
@TypeConverters(value = [Converters::class])
abstract class MainDB : RoomDatabase() {

    /**
     * Room's generated subclass implements these abstract DAO properties.
     */
    abstract val movieDao : MovieDao

    abstract val searchHistoryDao : SearchHistoryDao

    abstract val favoriteDao : FavoriteDao

    abstract val playlistDao : PlaylistDao

    abstract val notificationDao : NotificationDao

    abstract val torrentDao : TorrentDao

    companion object {

        /**
         * This is the on-disk file name. If it changes, Room opens a new, empty database and does
         * not migrate the existing one.
         */
        private const val DATABASE_NAME = "storage105_6"

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN playerUrls TEXT")
            }
        }

        /**
         * SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given. So each
         * NOT NULL column here has one: '' for text, '[]' for list-like text and 0 for flags.
         * Existing rows take these values, so an old row reads canceled = 0.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN votesKinopoisk TEXT")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN votesImdb TEXT")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN votesTmdb TEXT")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN description TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN premiereRussia TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN premiereWorld TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN actors TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN actorsDubbing TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN directors TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN scenario TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN producer TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN operator TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN composer TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN sequels TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN canceled INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN finished INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN nextEpisode TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN lgbt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN adver INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN seasons TEXT NOT NULL DEFAULT '[]'")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN ratingMdb TEXT")
                db.execSQL("ALTER TABLE MovieDto ADD COLUMN votesMdb TEXT")
            }
        }

        /**
         * Each call runs the builder and returns a new MainDB object; nothing is cached here, so
         * callers should hold one instance. Migrations run when the database is first opened.
         */
        fun getInstance(applicationContext: Context): MainDB {
            return Room.databaseBuilder(applicationContext, MainDB::class.java, DATABASE_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build()
        }
    }
}
