/*
 * Supplies the concrete Room database: lazily built DAOs, the open helper, the invalidation
 * tracker and a full wipe of stored rows. createOpenHelper wraps an OpenHelperDelegate in a
 * RoomOpenHelper and passes it to the configured factory for the database named callassistant_db.
 * The tracker watches the same three tables that clearAllTables empties. Each DAO getter reads a
 * Lazy, so a DAO is built on first request and that same instance is returned afterwards.
 */
package com.pelbetia.callassistant.data.local

import android.content.Context

import dao.CallMessageDao
import dao.CallRecordDao
import dao.EntityAdapter
import dao.NumberSceneDao
import dao.SqlStatement

import database.OpenHelperDelegate

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import java.util.Collections

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
    private val _callRecordDao: Lazy<CallRecordDao> = lazy {
        CallRecordDao(this)
    }

    private val _callMessageDao: Lazy<CallMessageDao> = lazy {
        CallMessageDao(this)
    }

    /**
     * Unlike the other two, this DAO is created empty and then given its database and an
     * EntityAdapter before it is returned.
     */
    private val _numberSceneDao: Lazy<NumberSceneDao> = lazy {
        val _dao = NumberSceneDao()
        _dao.database = this
        _dao.entityAdapter = EntityAdapter(this, 2)
        SqlStatement(this, 4)
        _dao
    }

    public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback: OpenHelperDelegate = OpenHelperDelegate(this)
        val _helperCallback: RoomOpenHelper = RoomOpenHelper(config, _openCallback, "")
        val _context: Context = config.context
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(_context).name("callassistant_db").callback(_helperCallback).build())
    }

    public override fun createInvalidationTracker(): InvalidationTracker {
        // No shadow tables or views are mapped, so the tracker observes only the three named
        // tables.
        val shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(
                this,
                shadowTablesMap,
                viewTables,
                "call_records",
                "call_messages",
                "number_scene"
        )
    }

    public override fun clearAllTables(): Unit {
        // Room rejects this call on the main thread because it writes to the database directly.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = openHelper.writableDatabase
        try {
            super.beginTransaction()
            // Deferring foreign-key checks until commit lets the three DELETE statements run in
            // any order without intermediate constraint failures.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            _db.execSQL("DELETE FROM `call_records`")
            _db.execSQL("DELETE FROM `call_messages`")
            _db.execSQL("DELETE FROM `number_scene`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Runs whether or not the transaction succeeded: a full WAL checkpoint first, then
            // VACUUM only when no transaction is still open, since SQLite refuses VACUUM inside
            // one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Each DAO is registered with an empty list, so none requires a type converter.
     */
    public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>,
                List<Class<*>>>()
        _typeConvertersMap.put(CallMessageDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CallRecordDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(NumberSceneDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs or auto-migrations are declared; both collections are returned
     * empty.
     */
    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun
            getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    public override fun callRecordDao(): CallRecordDao = _callRecordDao.value

    public override fun callMessageDao(): CallMessageDao = _callMessageDao.value

    public override fun numberSceneDao(): NumberSceneDao = _numberSceneDao.value
}
