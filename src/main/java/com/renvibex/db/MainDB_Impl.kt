/*
 * Supplies the concrete Room database behind MainDB. It builds each DAO implementation on first
 * use, creates or drops the seven application tables plus room_master_table, and checks an
 * existing file's tables against the expected layout. Room drives the delegate from
 * createOpenDelegate: a new file goes through createAllTables, while an older file goes through
 * onPreMigrate, the migrations from createAutoMigrations and then onValidateSchema; each open ends
 * in onOpen, which enables foreign keys and starts invalidation tracking. Table names recur in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so a table change has to be made in all of them together. MovieDto is the parent of three child
 * tables whose rows are removed with their parent row through ON DELETE CASCADE.
 */
package com.renvibex.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * The two suppressions only silence cast warnings for the class body; they do not alter how any
 * cast behaves at run time.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class MainDB_Impl : MainDB() {
  /**
   * Built on first access, after which the same object is returned every time. Kotlin's lazy
   * defaults to the synchronized mode, so two threads reading it for the first time at once still
   * end up with a single SearchHistoryDao_Impl.
   */
  private val _searchHistoryDao: Lazy<SearchHistoryDao> = lazy {
    SearchHistoryDao_Impl(this)
  }

  /**
   * Same on-demand, single-instance pattern as the field above; no DAO is constructed until its
   * property is read, so opening the database creates none of them.
   */
  private val _movieDao: Lazy<MovieDao> = lazy {
    MovieDao_Impl(this)
  }

  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  /**
   * The DAO fields are independent of each other; reading one never forces another to be built.
   */
  private val _torrentDao: Lazy<TorrentDao> = lazy {
    TorrentDao_Impl(this)
  }

  /**
   * Each getter only unwraps its lazy field, so it is cheap after the first call and always hands
   * back the same DAO.
   */
  public override val searchHistoryDao: SearchHistoryDao
    get() = _searchHistoryDao.value

  public override val movieDao: MovieDao
    get() = _movieDao.value

  public override val playlistDao: PlaylistDao
    get() = _playlistDao.value

  public override val favoriteDao: FavoriteDao
    get() = _favoriteDao.value

  public override val notificationDao: NotificationDao
    get() = _notificationDao.value

  public override val torrentDao: TorrentDao
    get() = _torrentDao.value

  /**
   * Room asks for this delegate to create, migrate and verify the file. The first argument, 7, is
   * the schema version this code expects; the final auto migration ends at 7, so a file at version
   * 4, 5 or 6 can be brought up to this number.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string is the value that createAllTables writes into room_master_table. Room
    // compares the stored value with it when opening, and a mismatch at the same version number
    // makes Room refuse the file, so the two literals have to stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "f975aa412a1651bd822dc97a376b1648", "c91c3df5bb90a6295a8ef05493e6e07e") {
      // Runs on a brand-new file. Every statement uses IF NOT EXISTS, so a table that is already
      // present is left untouched instead of raising an error. MovieDto is created before its
      // three child tables.
      public override fun createAllTables(connection: SQLiteConnection) {
        // INTEGER PRIMARY KEY makes id an alias for the rowid, so inserting null yields a fresh
        // id. AUTOINCREMENT also stops SQLite from reusing ids of deleted rows: after the row with
        // the largest id, 5, is deleted, the next insert gets 6, not 5.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `HistoryDto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `query` TEXT NOT NULL)")
        // The id key is caller-chosen text, so each movie id occurs at most once. player2Urls and
        // torrentUrls receive the literal '[]' when an INSERT leaves them out, which lets such an
        // insert satisfy NOT NULL; the quoted default text must match the defaultValue strings in
        // onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MovieDto` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `titleEnglish` TEXT, `year` TEXT, `genres` TEXT NOT NULL, `country` TEXT, `season` TEXT, `series` TEXT, `poster` TEXT, `age` TEXT, `duration` TEXT, `rating` TEXT, `ratingMdb` TEXT, `ratingKinopoisk` TEXT, `ratingImdb` TEXT, `ratingTmdb` TEXT, `collapseQuality` TEXT, `collapseId` TEXT, `player2Id` TEXT, `votesMdb` TEXT, `votesKinopoisk` TEXT, `votesImdb` TEXT, `votesTmdb` TEXT, `description` TEXT NOT NULL, `premiereRussia` TEXT NOT NULL, `premiereWorld` TEXT NOT NULL, `actors` TEXT NOT NULL, `actorsDubbing` TEXT NOT NULL, `directors` TEXT NOT NULL, `scenario` TEXT NOT NULL, `producer` TEXT NOT NULL, `operator` TEXT NOT NULL, `composer` TEXT NOT NULL, `sequels` TEXT NOT NULL, `canceled` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `nextEpisode` TEXT NOT NULL, `lgbt` INTEGER NOT NULL, `adver` INTEGER NOT NULL, `seasons` TEXT NOT NULL, `watchedTimestamp` INTEGER NOT NULL, `playerUrls` TEXT, `player2Urls` TEXT NOT NULL DEFAULT '[]', `torrentUrls` TEXT NOT NULL DEFAULT '[]', PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `WatchedPart` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `movieId` TEXT NOT NULL, `season` TEXT NOT NULL, `episode` TEXT NOT NULL, FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing the child column lets SQLite find the rows to cascade, and serve queries
        // filtering by movieId, without scanning the whole table; the index name is also compared
        // during validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_WatchedPart_movieId` ON `WatchedPart` (`movieId`)")
        // The table name is lower case, and the same spelling has to be used in validation,
        // invalidation tracking and clearing. No foreign key ties favorites to MovieDto, so they
        // survive when a movie row is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `genres` TEXT NOT NULL, `rating` TEXT, `poster` TEXT, `listId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Same shape as favorite without listId and timestamp, and likewise independent of
        // MovieDto.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `genres` TEXT NOT NULL, `rating` TEXT, `poster` TEXT, PRIMARY KEY(`id`))")
        // Third child of MovieDto with cascading delete. Unlike in WatchedPart, season, episode
        // and voice may be null here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `movieId` TEXT NOT NULL, `url` TEXT NOT NULL, `season` TEXT, `episode` TEXT, `voice` TEXT, FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_PlaylistItem_movieId` ON `PlaylistItem` (`movieId`)")
        // Keyed by the text hash rather than an autoincrementing number, so at most one row exists
        // per hash; metadata is a NOT NULL BLOB, so a row always carries a binary value, possibly
        // zero-length.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TorrentMetadata` (`hash` TEXT NOT NULL, `movieId` TEXT NOT NULL, `metadata` BLOB NOT NULL, `hasAnythingOnDisk` INTEGER NOT NULL, `selectedFiles` TEXT NOT NULL, PRIMARY KEY(`hash`), FOREIGN KEY(`movieId`) REFERENCES `MovieDto`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TorrentMetadata_movieId` ON `TorrentMetadata` (`movieId`)")
        // Room's bookkeeping table. It is absent from dropAllTables, clearAllTables and the
        // tracker, so it is kept across those operations.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, overwriting any earlier value
        // instead of failing on the primary key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f975aa412a1651bd822dc97a376b1648')")
      }

      // Room calls this when it discards the existing tables instead of migrating them, after
      // which createAllTables rebuilds them. IF EXISTS keeps each statement from failing when a
      // table is already gone, for example on a partly built file.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `HistoryDto`")
        connection.execSQL("DROP TABLE IF EXISTS `MovieDto`")
        connection.execSQL("DROP TABLE IF EXISTS `WatchedPart`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite`")
        connection.execSQL("DROP TABLE IF EXISTS `notification`")
        connection.execSQL("DROP TABLE IF EXISTS `PlaylistItem`")
        connection.execSQL("DROP TABLE IF EXISTS `TorrentMetadata`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Registers the tables listed in createInvalidationTracker on this connection, so that
        // writes to them can later be reported to observers.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. It removes Room's full-text-search sync triggers so that
      // migrations can rebuild tables. This schema has no FTS tables (the shadow-table map in
      // createInvalidationTracker is empty), so there is normally nothing for it to find.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room runs this after migrating to confirm that the file now matches what the entities
      // expect. For each table in turn, it builds the expected TableInfo, reads the real one from
      // the connection and compares the two. The first mismatch returns an invalid result carrying
      // both descriptions, and Room then treats the migration as failed.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column descriptions are keyed by name, and map equality ignores order, so entries need
        // not follow the column order of the CREATE statement.
        val _columnsHistoryDto: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // notNull is false although id is the key, because SQLite reports an INTEGER PRIMARY KEY
        // column without an explicit NOT NULL as nullable. primaryKeyPosition 1 marks the first
        // key column, while 0 means the column is not part of the key.
        _columnsHistoryDto.put("id", TableInfo.Column(
            name = "id",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // Matches the TEXT NOT NULL clause; removing NOT NULL on only one side turns the
        // comparison false.
        _columnsHistoryDto.put("query", TableInfo.Column(
            name = "query",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // HistoryDto declares no foreign keys or indices, so these sets stay empty; a foreign key
        // or index present on the table on disk would no longer match.
        val _foreignKeysHistoryDto: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHistoryDto: MutableSet<TableInfo.Index> = mutableSetOf()
        // The name passed here is the exact SQL table name, which is also what read receives
        // below.
        val _infoHistoryDto: TableInfo = TableInfo("HistoryDto", _columnsHistoryDto, _foreignKeysHistoryDto, _indicesHistoryDto)
        // Reads the table's columns, foreign keys and indices as SQLite reports them. For a table
        // that does not exist, the result has no columns, so the comparison fails rather than
        // throwing.
        val _existingHistoryDto: TableInfo = read(connection, "HistoryDto")
        // The early return stops validation at the first differing table. A file with several
        // broken tables therefore reports only the first one in this order: HistoryDto, MovieDto,
        // WatchedPart, favorite, notification, PlaylistItem, TorrentMetadata.
        if (!_infoHistoryDto.equals(_existingHistoryDto)) {
          // The message gives the SQL name with its entity class, then the expected and found
          // descriptions; trimMargin keeps only the text after each bar character.
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |HistoryDto(com.renvibex.dto.HistoryDto).
              | Expected:
              |""".trimMargin() + _infoHistoryDto + """
              |
              | Found:
              |""".trimMargin() + _existingHistoryDto)
        }
        // Holds the 44 MovieDto columns, one entry per column of the CREATE statement in
        // createAllTables. Name, type, NOT NULL flag and default must agree one for one, or the
        // check after the next migration fails.
        val _columnsMovieDto: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Unlike an integer key, a TEXT primary key in SQLite accepts null unless NOT NULL is
        // declared. The declaration in createAllTables and notNull here must therefore stay
        // together.
        _columnsMovieDto.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("title", TableInfo.Column(
            name = "title",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // Nullable columns such as this one have no NOT NULL in SQL and notNull false here; the
        // two settings change together.
        _columnsMovieDto.put("titleEnglish", TableInfo.Column(
            name = "titleEnglish",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("year", TableInfo.Column(
            name = "year",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("genres", TableInfo.Column(
            name = "genres",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("country", TableInfo.Column(
            name = "country",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("season", TableInfo.Column(
            name = "season",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("series", TableInfo.Column(
            name = "series",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("poster", TableInfo.Column(
            name = "poster",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("age", TableInfo.Column(
            name = "age",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("duration", TableInfo.Column(
            name = "duration",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // Ratings, like the votes columns further on, are stored as TEXT, so numeric strings
        // compare as text in SQL: an ORDER BY on this column puts '10' before '9'.
        _columnsMovieDto.put("rating", TableInfo.Column(
            name = "rating",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("ratingMdb", TableInfo.Column(
            name = "ratingMdb",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("ratingKinopoisk", TableInfo.Column(
            name = "ratingKinopoisk",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("ratingImdb", TableInfo.Column(
            name = "ratingImdb",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("ratingTmdb", TableInfo.Column(
            name = "ratingTmdb",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("collapseQuality", TableInfo.Column(
            name = "collapseQuality",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("collapseId", TableInfo.Column(
            name = "collapseId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("player2Id", TableInfo.Column(
            name = "player2Id",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("votesMdb", TableInfo.Column(
            name = "votesMdb",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("votesKinopoisk", TableInfo.Column(
            name = "votesKinopoisk",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("votesImdb", TableInfo.Column(
            name = "votesImdb",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("votesTmdb", TableInfo.Column(
            name = "votesTmdb",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // From description through sequels, every TEXT column is NOT NULL with no default, so a
        // MovieDto insert must supply each of them.
        _columnsMovieDto.put("description", TableInfo.Column(
            name = "description",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("premiereRussia", TableInfo.Column(
            name = "premiereRussia",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("premiereWorld", TableInfo.Column(
            name = "premiereWorld",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("actors", TableInfo.Column(
            name = "actors",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("actorsDubbing", TableInfo.Column(
            name = "actorsDubbing",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("directors", TableInfo.Column(
            name = "directors",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("scenario", TableInfo.Column(
            name = "scenario",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("producer", TableInfo.Column(
            name = "producer",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("operator", TableInfo.Column(
            name = "operator",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("composer", TableInfo.Column(
            name = "composer",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("sequels", TableInfo.Column(
            name = "sequels",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // All INTEGER columns in this table are NOT NULL with no default, so every insert has to
        // supply canceled, finished, lgbt, adver and watchedTimestamp explicitly.
        _columnsMovieDto.put("canceled", TableInfo.Column(
            name = "canceled",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("finished", TableInfo.Column(
            name = "finished",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("nextEpisode", TableInfo.Column(
            name = "nextEpisode",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("lgbt", TableInfo.Column(
            name = "lgbt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("adver", TableInfo.Column(
            name = "adver",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("seasons", TableInfo.Column(
            name = "seasons",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsMovieDto.put("watchedTimestamp", TableInfo.Column(
            name = "watchedTimestamp",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // playerUrls is the only one of the three URL columns left nullable; it has no default, so
        // an insert that omits it stores null.
        _columnsMovieDto.put("playerUrls", TableInfo.Column(
            name = "playerUrls",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // The default is compared as SQL text with its quotes: SQLite reports DEFAULT '[]'
        // together with the quotes, so writing [] without them here would fail the check.
        _columnsMovieDto.put("player2Urls", TableInfo.Column(
            name = "player2Urls",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'[]'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // Same rule as player2Urls; an insert naming neither column still produces a row whose two
        // columns hold '[]'.
        _columnsMovieDto.put("torrentUrls", TableInfo.Column(
            name = "torrentUrls",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'[]'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // MovieDto references no other table. The references run the other way, from the three
        // child tables, so this set is empty.
        val _foreignKeysMovieDto: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMovieDto: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMovieDto: TableInfo = TableInfo("MovieDto", _columnsMovieDto, _foreignKeysMovieDto, _indicesMovieDto)
        val _existingMovieDto: TableInfo = read(connection, "MovieDto")
        if (!_infoMovieDto.equals(_existingMovieDto)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |MovieDto(com.renvibex.dto.MovieDto).
              | Expected:
              |""".trimMargin() + _infoMovieDto + """
              |
              | Found:
              |""".trimMargin() + _existingMovieDto)
        }
        // WatchedPart is the first of the three children of MovieDto; its check covers the foreign
        // key and the index as well as the columns.
        val _columnsWatchedPart: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWatchedPart.put("id", TableInfo.Column(
            name = "id",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // NOT NULL and the foreign key both apply. With foreign keys on, every WatchedPart row
        // must name an existing MovieDto id, and an unknown id makes the insert fail.
        _columnsWatchedPart.put("movieId", TableInfo.Column(
            name = "movieId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsWatchedPart.put("season", TableInfo.Column(
            name = "season",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsWatchedPart.put("episode", TableInfo.Column(
            name = "episode",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        val _foreignKeysWatchedPart: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The action strings are compared with what SQLite reports for the REFERENCES clause, so
        // changing CASCADE in createAllTables without updating this entry fails validation.
        _foreignKeysWatchedPart.add(TableInfo.ForeignKey(
            referenceTable = "MovieDto",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("movieId"),
            referenceColumnNames = listOf("id")
          ))
        val _indicesWatchedPart: MutableSet<TableInfo.Index> = mutableSetOf()
        // ASC is SQLite's default order for an index column that states none, as in the CREATE
        // INDEX statement; unique is false, so many rows may share a movieId.
        _indicesWatchedPart.add(TableInfo.Index(
            name = "index_WatchedPart_movieId",
            unique = false,
            columns = listOf("movieId"),
            orders = listOf("ASC")
          ))
        val _infoWatchedPart: TableInfo = TableInfo("WatchedPart", _columnsWatchedPart, _foreignKeysWatchedPart, _indicesWatchedPart)
        val _existingWatchedPart: TableInfo = read(connection, "WatchedPart")
        if (!_infoWatchedPart.equals(_existingWatchedPart)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |WatchedPart(com.renvibex.dto.WatchedPart).
              | Expected:
              |""".trimMargin() + _infoWatchedPart + """
              |
              | Found:
              |""".trimMargin() + _existingWatchedPart)
        }
        // favorite has a text key and neither foreign keys nor indices, so only its seven columns
        // are compared.
        val _columnsFavorite: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavorite.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsFavorite.put("title", TableInfo.Column(
            name = "title",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsFavorite.put("genres", TableInfo.Column(
            name = "genres",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsFavorite.put("rating", TableInfo.Column(
            name = "rating",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsFavorite.put("poster", TableInfo.Column(
            name = "poster",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // listId and timestamp are the table's two INTEGER columns, both NOT NULL with no default,
        // so every favorite row carries both.
        _columnsFavorite.put("listId", TableInfo.Column(
            name = "listId",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsFavorite.put("timestamp", TableInfo.Column(
            name = "timestamp",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        val _foreignKeysFavorite: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorite: MutableSet<TableInfo.Index> = mutableSetOf()
        // The SQL name is lower case while the message below names FavoriteDto; read looks up the
        // SQL name.
        val _infoFavorite: TableInfo = TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite)
        val _existingFavorite: TableInfo = read(connection, "favorite")
        if (!_infoFavorite.equals(_existingFavorite)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |favorite(com.renvibex.dto.FavoriteDto).
              | Expected:
              |""".trimMargin() + _infoFavorite + """
              |
              | Found:
              |""".trimMargin() + _existingFavorite)
        }
        // These five columns match the first five of favorite in name, type, nullability and key.
        val _columnsNotification: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotification.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsNotification.put("title", TableInfo.Column(
            name = "title",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsNotification.put("genres", TableInfo.Column(
            name = "genres",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsNotification.put("rating", TableInfo.Column(
            name = "rating",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsNotification.put("poster", TableInfo.Column(
            name = "poster",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        val _foreignKeysNotification: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotification: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotification: TableInfo = TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification)
        val _existingNotification: TableInfo = read(connection, "notification")
        if (!_infoNotification.equals(_existingNotification)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |notification(com.renvibex.dto.NotificationDto).
              | Expected:
              |""".trimMargin() + _infoNotification + """
              |
              | Found:
              |""".trimMargin() + _existingNotification)
        }
        // As in HistoryDto and WatchedPart, the key is an autoincrementing INTEGER that SQLite
        // reports as nullable.
        val _columnsPlaylistItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaylistItem.put("id", TableInfo.Column(
            name = "id",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsPlaylistItem.put("movieId", TableInfo.Column(
            name = "movieId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsPlaylistItem.put("url", TableInfo.Column(
            name = "url",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // Unlike in WatchedPart, season is nullable here, as are episode and voice, so a row may
        // lack any of them.
        _columnsPlaylistItem.put("season", TableInfo.Column(
            name = "season",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsPlaylistItem.put("episode", TableInfo.Column(
            name = "episode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsPlaylistItem.put("voice", TableInfo.Column(
            name = "voice",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        val _foreignKeysPlaylistItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Deleting the parent MovieDto row also removes its PlaylistItem rows, once onOpen has
        // turned on foreign keys.
        _foreignKeysPlaylistItem.add(TableInfo.ForeignKey(
            referenceTable = "MovieDto",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("movieId"),
            referenceColumnNames = listOf("id")
          ))
        val _indicesPlaylistItem: MutableSet<TableInfo.Index> = mutableSetOf()
        // This index mirrors the PlaylistItem CREATE INDEX statement by name, column and order.
        _indicesPlaylistItem.add(TableInfo.Index(
            name = "index_PlaylistItem_movieId",
            unique = false,
            columns = listOf("movieId"),
            orders = listOf("ASC")
          ))
        val _infoPlaylistItem: TableInfo = TableInfo("PlaylistItem", _columnsPlaylistItem, _foreignKeysPlaylistItem, _indicesPlaylistItem)
        val _existingPlaylistItem: TableInfo = read(connection, "PlaylistItem")
        if (!_infoPlaylistItem.equals(_existingPlaylistItem)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |PlaylistItem(com.renvibex.dto.PlaylistItem).
              | Expected:
              |""".trimMargin() + _infoPlaylistItem + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylistItem)
        }
        // The key here is text, not an integer, so notNull is true and primaryKeyPosition 1 sits
        // on hash.
        val _columnsTorrentMetadata: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTorrentMetadata.put("hash", TableInfo.Column(
            name = "hash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsTorrentMetadata.put("movieId", TableInfo.Column(
            name = "movieId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        // BLOB is the only binary column in the schema; validation checks its type and NOT NULL
        // flag, never the stored bytes.
        _columnsTorrentMetadata.put("metadata", TableInfo.Column(
            name = "metadata",
            type = "BLOB",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsTorrentMetadata.put("hasAnythingOnDisk", TableInfo.Column(
            name = "hasAnythingOnDisk",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        _columnsTorrentMetadata.put("selectedFiles", TableInfo.Column(
            name = "selectedFiles",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
          ))
        val _foreignKeysTorrentMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Third cascading reference to MovieDto: removing a movie row also removes every
        // TorrentMetadata row whose movieId names it.
        _foreignKeysTorrentMetadata.add(TableInfo.ForeignKey(
            referenceTable = "MovieDto",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("movieId"),
            referenceColumnNames = listOf("id")
          ))
        val _indicesTorrentMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTorrentMetadata.add(TableInfo.Index(
            name = "index_TorrentMetadata_movieId",
            unique = false,
            columns = listOf("movieId"),
            orders = listOf("ASC")
          ))
        val _infoTorrentMetadata: TableInfo = TableInfo("TorrentMetadata", _columnsTorrentMetadata, _foreignKeysTorrentMetadata, _indicesTorrentMetadata)
        val _existingTorrentMetadata: TableInfo = read(connection, "TorrentMetadata")
        if (!_infoTorrentMetadata.equals(_existingTorrentMetadata)) {
          return RoomOpenDelegate.ValidationResult(
            isValid = false,
            expectedFoundMsg = """
              |TorrentMetadata(com.renvibex.dto.TorrentMetadata).
              | Expected:
              |""".trimMargin() + _infoTorrentMetadata + """
              |
              | Found:
              |""".trimMargin() + _existingTorrentMetadata)
        }
        // Reached only when all seven tables have matched, so there is no message to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room keeps the returned delegate and invokes its callbacks itself; nothing in this class
    // calls them directly.
    return _openDelegate
  }

  /**
   * Lists the seven tables whose writes are reported to observers. The shadow-table map is empty
   * because no FTS tables exist, and the view map is empty because no views are declared. The
   * names must match the SQL names exactly, including the lower-case favorite and notification.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "HistoryDto", "MovieDto", "WatchedPart", "favorite", "notification", "PlaylistItem", "TorrentMetadata")
  }

  /**
   * Deletes every row from the seven tables but keeps the tables themselves and room_master_table.
   * Passing true tells the base class that the schema has foreign keys, so it relaxes their
   * enforcement during the clear; MovieDto can therefore come before its children in the list.
   */
  public override fun clearAllTables() {
    super.performClear(true, "HistoryDto", "MovieDto", "WatchedPart", "favorite", "notification",
        "PlaylistItem", "TorrentMetadata")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room uses
   * the map to check the converters supplied to the database against what the DAOs require.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Each list comes from a function called on the implementation class itself, so filling the
    // map constructs none of the lazy DAOs above.
    _typeConvertersMap.put(SearchHistoryDao::class, SearchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MovieDao::class, MovieDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TorrentDao::class, TorrentDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto migration needs a spec object, so the set is empty and the map passed to
   * createAutoMigrations is never read.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Each entry advances the version by one, and Room chains them: a file at version 4 runs 4 to 5,
   * 5 to 6 and 6 to 7 in that order, then onValidateSchema checks the result.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // This list covers starting versions 4, 5 and 6; the steps end at version 7, the number given
    // to the delegate.
    _autoMigrations.add(MainDB_AutoMigration_4_5_Impl())
    _autoMigrations.add(MainDB_AutoMigration_5_6_Impl())
    _autoMigrations.add(MainDB_AutoMigration_6_7_Impl())
    return _autoMigrations
  }
}
