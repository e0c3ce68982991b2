package com.pelbetia.callassistant.data.local

import android.content.Context

import dao.CallMessageDao
import dao.CallRecordDao
import dao.EntityAdapter
import dao.NumberSceneDao
import dao.SqlStatement

import database.OpenHelperDelegate

import f1.A_2
import f1.t

import java.util.Collections

import n1.e_2
import n1.j_2

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Kotlin lazy builds each DAO once, on first access and synchronized by default; later calls
     * reuse it.
     */
    private val _callRecordDao: Lazy<CallRecordDao> = lazy {
        CallRecordDao(this)
    }

    private val _callMessageDao: Lazy<CallMessageDao> = lazy {
        CallMessageDao(this)
    }

    private val _numberSceneDao: Lazy<NumberSceneDao> = lazy {
        val _dao = NumberSceneDao()
        _dao.database = this
        _dao.entityAdapter = EntityAdapter(this, 2)
        SqlStatement(this, 4)
        _dao
    }

    public override fun e(config: f1.j_2): j_2 {
        val _openCallback: OpenHelperDelegate = OpenHelperDelegate(this)
        val _helperCallback: A_2 = A_2(config, _openCallback)
        val _context: Context = config.a
        return o1.i_2(_context, "callassistant_db", _helperCallback)
    }

    public override fun d(): t {
        // Both maps stay empty: the three named tables are passed with no shadow tables and no
        // views.
        val shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return t(
                this,
                shadowTablesMap,
                viewTables,
                "call_records",
                "call_messages",
                "number_scene"
        )
    }

    public override fun c(): Unit {
        super.a()
        val _db: e_2 = g().B()
        try {
            super.b()
            // SQLite defers foreign key checks until commit, so the three tables can be emptied in
            // any order.
            _db.e("PRAGMA defer_foreign_keys = TRUE")
            _db.e("DELETE FROM `call_records`")
            _db.e("DELETE FROM `call_messages`")
            _db.e("DELETE FROM `number_scene`")
            super.m()
        } finally {
            super.j()
            // A full WAL checkpoint copies logged pages back into the main file; the returned
            // result is closed straight away.
            _db.C("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite rejects VACUUM inside an open transaction, so it runs last and only behind
            // this check.
            if (!_db.T()) {
                _db.e("VACUUM")
            }
        }
    }

    public override fun i(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>,
                List<Class<*>>>()
        _typeConvertersMap.put(CallMessageDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CallRecordDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(NumberSceneDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    public override fun h(): Set<Class<*>> {
        val _autoMigrationSpecsSet: HashSet<Class<*>> = HashSet<Class<*>>()
        return _autoMigrationSpecsSet
    }

    public override fun
            f(autoMigrationSpecs: LinkedHashMap<Class<*>, Any?>): List<Any?> {
        val _autoMigrations: MutableList<Any?> = ArrayList()
        return _autoMigrations
    }

    public override fun callRecordDao(): CallRecordDao = _callRecordDao.value

    public override fun callMessageDao(): CallMessageDao = _callMessageDao.value

    public override fun numberSceneDao(): NumberSceneDao = _numberSceneDao.value
}
