package dao

import androidx.room.RoomDatabase

/** A prepared statement of the database (kind names it). */
class SqlStatement(val database: RoomDatabase, val kind: Int)
