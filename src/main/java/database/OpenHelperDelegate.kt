/*
 * Room open-helper delegate for schema version 1. It creates three tables if they are absent,
 * drops them child table first, turns foreign keys on at every open, and reports any existing
 * schema as valid.
 */
package database

import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase

/** Creates the earlier version's tables: calls, their messages, and the scene known for a number. */
class OpenHelperDelegate(private val database: RoomDatabase) : RoomOpenHelper.Delegate(1) {
    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `call_records` (`id` TEXT NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // ON DELETE CASCADE removes a call's messages when its call_records row is deleted, but
        // only while foreign keys are on, which onOpen sets.
        db.execSQL("CREATE TABLE IF NOT EXISTS `call_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callId` TEXT NOT NULL, `payload` TEXT NOT NULL, FOREIGN KEY(`callId`) REFERENCES `call_records`(`id`) ON DELETE CASCADE)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `number_scene` (`phone` TEXT NOT NULL, `sceneName` TEXT, PRIMARY KEY(`phone`))")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // call_messages is dropped before call_records, the table its foreign key references.
        listOf("call_messages", "call_records", "number_scene").forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {
        db.execSQL("PRAGMA foreign_keys = ON")
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {}

    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

    override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
}
