/*
 * Maps CallRecordEntity objects to the 13-column CALL_RECORD_ENTITY table for greenDAO's
 * AbstractDao, using the Long _id column as the key. The Properties ordinals, the column list in
 * createTable, the 1-based bind indexes and the cursor offsets share one order, so any schema
 * change must update all of them together. The base class calls bindValues when it writes, readKey
 * and readEntity when it loads from a cursor, and updateKeyAfterInsert to store the generated row
 * id in the entity.
 */
package com.bravolin.businesslib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.bravolin.businesslib.model.CallRecordEntity;

// Written by hand in the form greenDAO 3.2.2 generates.
/** 
 * DAO for table "CALL_RECORD_ENTITY".
*/
public class CallRecordEntityDao extends AbstractDao<CallRecordEntity, Long> {

    public static final String TABLENAME = "CALL_RECORD_ENTITY";

    /**
     * Properties of entity CallRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal in the first argument must match the column position used in createTable and
         * readEntity. The true flag marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Number = new Property(2, String.class, "number", false, "NUMBER");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        /**
         * startDate, endDate and duration are primitive longs and isread is a primitive int; all
         * four map to NOT NULL columns.
         */
        public final static Property StartDate = new Property(4, long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, long.class, "endDate", false, "END_DATE");
        public final static Property Date = new Property(6, String.class, "date", false, "DATE");
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        /**
         * callType and count use Integer rather than int, so their columns accept NULL and are
         * read back as null rather than 0.
         */
        public final static Property CallType = new Property(8, Integer.class, "callType", false, "CALL_TYPE");
        public final static Property Isread = new Property(9, int.class, "isread", false, "ISREAD");
        public final static Property Count = new Property(10, Integer.class, "count", false, "COUNT");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        public final static Property PwdName = new Property(12, String.class, "pwdName", false, "PWD_NAME");
    }


    public CallRecordEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CallRecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the IF NOT EXISTS clause turns creating an existing table into
        // a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The comment after each column gives its 0-based ordinal, and that ordinal is also the
        // cursor offset readEntity uses for the column.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_RECORD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NUMBER\" TEXT," + // 2: number
                "\"PHONE\" TEXT," + // 3: phone
                "\"START_DATE\" INTEGER NOT NULL ," + // 4: startDate
                "\"END_DATE\" INTEGER NOT NULL ," + // 5: endDate
                "\"DATE\" TEXT," + // 6: date
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"CALL_TYPE\" INTEGER," + // 8: callType
                "\"ISREAD\" INTEGER NOT NULL ," + // 9: isread
                "\"COUNT\" INTEGER," + // 10: count
                "\"NAME\" TEXT," + // 11: name
                "\"PWD_NAME\" TEXT);"); // 12: pwdName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true, dropping a table that is already missing does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallRecordEntity entity) {
        // Skipped nulls rely on this clear: the statement is reused, and a parameter that is not
        // rebound would otherwise carry the previous record's value.
        stmt.clearBindings();
 
        // Bind index equals ordinal plus one. For example, pwdName has ordinal 12 and binds at 13.
        // A null id leaves parameter 1 as NULL so that SQLite generates the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        // The primitive fields are bound unconditionally, which keeps the NOT NULL columns filled.
        stmt.bindLong(5, entity.getStartDate());
        stmt.bindLong(6, entity.getEndDate());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(7, date);
        }
        stmt.bindLong(8, entity.getDuration());
 
        // A null callType leaves parameter 9 unbound, which stores NULL rather than 0.
        Integer callType = entity.getCallType();
        if (callType != null) {
            stmt.bindLong(9, callType);
        }
        // isread is a primitive, so it is always bound; a record that was never marked stores 0.
        stmt.bindLong(10, entity.getIsread());
 
        // A null count leaves parameter 11 as NULL.
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(11, count);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
 
        String pwdName = entity.getPwdName();
        if (pwdName != null) {
            stmt.bindString(13, pwdName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallRecordEntity entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement.
        // Keep the two overloads identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        stmt.bindLong(5, entity.getStartDate());
        stmt.bindLong(6, entity.getEndDate());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(7, date);
        }
        stmt.bindLong(8, entity.getDuration());
 
        Integer callType = entity.getCallType();
        if (callType != null) {
            stmt.bindLong(9, callType);
        }
        stmt.bindLong(10, entity.getIsread());
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(11, count);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
 
        String pwdName = entity.getPwdName();
        if (pwdName != null) {
            stmt.bindString(13, pwdName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0. A NULL key is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CallRecordEntity readEntity(Cursor cursor, int offset) {
        // offset shifts every column index. With offset 0, callType is read from cursor column 8;
        // with offset 7, it is read from column 15.
        CallRecordEntity entity = new CallRecordEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // number
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.getLong(offset + 4), // startDate
            cursor.getLong(offset + 5), // endDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // date
            cursor.getLong(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // callType
            cursor.getInt(offset + 9), // isread
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // count
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // pwdName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CallRecordEntity entity, int offset) {
        // Overwrites every field of the given instance in place, using the same offsets and null
        // checks as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartDate(cursor.getLong(offset + 4));
        entity.setEndDate(cursor.getLong(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.getLong(offset + 7));
        // Keeping the isNull check preserves the difference between a NULL column and 0 for the
        // Integer fields.
        entity.setCallType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsread(cursor.getInt(offset + 9));
        entity.setCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPwdName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CallRecordEntity entity, long rowId) {
        // Stores the generated row id in the entity and also returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CallRecordEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallRecordEntity entity) {
        // The entity must not be null here. A record counts as having a key only once id is set,
        // for example after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to update stored rows of this entity.
        return true;
    }
    
}
