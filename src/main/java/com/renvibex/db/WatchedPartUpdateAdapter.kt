/*
 * Maps a WatchedPart to an SQL UPDATE that rewrites all four columns of the row whose id matches
 * the entity's id. The id is bound twice, once in SET and once for WHERE.
 */
package com.renvibex.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.renvibex.dto.WatchedPart

public class WatchedPartUpdateAdapter : EntityDeleteOrUpdateAdapter<WatchedPart>() {
  protected override fun createQuery(): String =
      "UPDATE `WatchedPart` SET `id` = ?,`movieId` = ?,`season` = ?,`episode` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: WatchedPart) {
    val _tmpId: Int? = entity.id
    if (_tmpId == null) {
      statement.bindNull(1)
    } else {
      statement.bindLong(1, _tmpId.toLong())
    }
    statement.bindText(2, entity.movieId)
    statement.bindText(3, entity.season)
    statement.bindText(4, entity.episode)
    // When id is null, the WHERE clause becomes id = NULL, which SQL never treats as true, so no
    // row is updated.
    val _tmpId_1: Int? = entity.id
    if (_tmpId_1 == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpId_1.toLong())
    }
  }
}
