package dao

import androidx.room.RoomDatabase

/** The call_messages table's access object; the screens that read it live in the absent UI. */
class CallMessageDao(val database: RoomDatabase)
