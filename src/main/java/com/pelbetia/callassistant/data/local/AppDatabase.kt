/*
 * Declares the Room database through three abstract DAO accessors: call records, call messages and
 * number scenes.
 */
package com.pelbetia.callassistant.data.local

import dao.CallMessageDao
import dao.CallRecordDao
import dao.NumberSceneDao

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun callRecordDao(): CallRecordDao
    abstract fun callMessageDao(): CallMessageDao
    abstract fun numberSceneDao(): NumberSceneDao
}
