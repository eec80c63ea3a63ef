/*
 * Maps a WatchedPart to a four-column SQL INSERT into the WatchedPart table, binding parameters in
 * the order the query lists its columns.
 */
package com.renvibex.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.renvibex.dto.WatchedPart

public class WatchedPartInsertAdapter : EntityInsertAdapter<WatchedPart>() {
  protected override fun createQuery(): String =
      "INSERT INTO `WatchedPart` (`id`,`movieId`,`season`,`episode`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: WatchedPart) {
    // A null id is bound as SQL NULL, and a present id is widened from Int to Long for bindLong.
    val _tmpId: Int? = entity.id
    if (_tmpId == null) {
      statement.bindNull(1)
    } else {
      statement.bindLong(1, _tmpId.toLong())
    }
    statement.bindText(2, entity.movieId)
    statement.bindText(3, entity.season)
    statement.bindText(4, entity.episode)
  }
}
