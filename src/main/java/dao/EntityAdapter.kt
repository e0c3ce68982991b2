package dao

import androidx.room.RoomDatabase

/** Writes one table's rows (kind names the table) for a DAO. */
class EntityAdapter(val database: RoomDatabase, val kind: Int)
