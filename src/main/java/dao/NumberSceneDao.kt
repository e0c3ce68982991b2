package dao

import androidx.room.RoomDatabase

/** The number_scene table's access object, with the adapter it writes rows through. */
class NumberSceneDao {
    /**
     * Reading either property before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var database: RoomDatabase
    lateinit var entityAdapter: EntityAdapter
}
