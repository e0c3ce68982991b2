package dao

import androidx.room.RoomDatabase

/** The call_records table's access object; the screens that read it live in the absent UI. */
class CallRecordDao(val database: RoomDatabase)
