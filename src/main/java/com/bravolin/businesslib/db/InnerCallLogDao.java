/*
 * Maps InnerCallLog objects to rows of INNER_CALL_LOG and back. Properties fixes each column's
 * ordinal, and createTable lists the columns in that order. bindValues fills parameters at ordinal
 * plus one, and both readEntity methods read cursor offset plus ordinal, so all four must change
 * together. An id of 0 from getId marks an unsaved entity: it is left unbound on insert, getKey
 * and hasKey report no key, and updateKeyAfterInsert writes the new row id back.
 */
package com.bravolin.businesslib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.bravolin.businesslib.model.InnerCallLog;

// Written by hand in the form greenDAO 3.2.2 generates.
/** 
 * DAO for table "INNER_CALL_LOG".
*/
public class InnerCallLogDao extends AbstractDao<InnerCallLog, Long> {

    public static final String TABLENAME = "INNER_CALL_LOG";

    /**
     * Properties of entity InnerCallLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is a primary key and maps to "_id"; Type is the one nullable column, which
         * matches its Integer type here and the missing NOT NULL in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FromUuid = new Property(1, int.class, "fromUuid", false, "FROM_UUID");
        public final static Property ToUuid = new Property(2, int.class, "toUuid", false, "TO_UUID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property HangUpType = new Property(4, int.class, "hangUpType", false, "HANG_UP_TYPE");
        public final static Property StartTime = new Property(5, long.class, "startTime", false, "START_TIME");
        public final static Property Duration = new Property(6, int.class, "duration", false, "DURATION");
    }


    public InnerCallLogDao(DaoConfig config) {
        super(config);
    }
    
    public InnerCallLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; DaoMaster's
        // onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INNER_CALL_LOG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM_UUID\" INTEGER NOT NULL ," + // 1: fromUuid
                "\"TO_UUID\" INTEGER NOT NULL ," + // 2: toUuid
                "\"TYPE\" INTEGER," + // 3: type
                "\"HANG_UP_TYPE\" INTEGER NOT NULL ," + // 4: hangUpType
                "\"START_TIME\" INTEGER NOT NULL ," + // 5: startTime
                "\"DURATION\" INTEGER NOT NULL );"); // 6: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INNER_CALL_LOG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InnerCallLog entity) {
        // A prepared statement may be reused across entities, so clearing first makes an unbound
        // id or type become NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // getId() reads 0 before the first insert; 0 is left unbound so SQLite assigns the id.
        long id = entity.getId();
        if (id != 0) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFromUuid());
        stmt.bindLong(3, entity.getToUuid());
        Integer type = entity.getType();
        // A null type leaves parameter 4 unbound, so the row stores NULL in TYPE.
        if (type != null) {
            stmt.bindLong(4, type);
        }
        stmt.bindLong(5, entity.getHangUpType());
        stmt.bindLong(6, entity.getStartTime());
        stmt.bindLong(7, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InnerCallLog entity) {
        // Makes the same bindings as the DatabaseStatement overload above, for callers that pass
        // the platform statement; keep the two identical.
        stmt.clearBindings();
        long id = entity.getId();
        if (id != 0) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFromUuid());
        stmt.bindLong(3, entity.getToUuid());
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
        stmt.bindLong(5, entity.getHangUpType());
        stmt.bindLong(6, entity.getStartTime());
        stmt.bindLong(7, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, so the key here is a boxed Long even though the entity
        // exposes a primitive id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InnerCallLog readEntity(Cursor cursor, int offset) {
        // Every column except _id and TYPE is NOT NULL, so those columns are read without isNull
        // checks.
        InnerCallLog entity = new InnerCallLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // fromUuid
            cursor.getInt(offset + 2), // toUuid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // hangUpType
            cursor.getLong(offset + 5), // startTime
            cursor.getInt(offset + 6) // duration
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InnerCallLog entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromUuid(cursor.getInt(offset + 1));
        entity.setToUuid(cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setHangUpType(cursor.getInt(offset + 4));
        entity.setStartTime(cursor.getLong(offset + 5));
        entity.setDuration(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InnerCallLog entity, long rowId) {
        // rowId is the id SQLite assigned; once it is set, getId is non-zero, hasKey turns true,
        // and later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InnerCallLog entity) {
        // Example: new InnerCallLog() has a null id, so getId gives 0 and this returns null; after
        // an insert with rowId 5 it returns 5.
        if(entity != null && entity.getId() != 0) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InnerCallLog entity) {
        // Calls getId directly, so entity must be non-null here.
        return entity.getId() != 0;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
