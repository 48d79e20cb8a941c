/*
 * Maps BlackWhileEntity objects to rows of the BLACK_WHILE_ENTITY table for greenDAO's
 * AbstractDao, keyed by a Long row id. The Property ordinals, the column order in createTable, the
 * bind indexes and the cursor offsets all follow one shared order, so adding or moving a column
 * means changing every one of them together. The base class calls bindValues for inserts and
 * updates, readEntity to build or refresh objects from a cursor, and updateKeyAfterInsert to write
 * the new row id back.
 */
package com.bravolin.businesslib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.bravolin.businesslib.model.BlackWhileEntity;

// Written by hand in the form greenDAO 3.2.2 generates.
/** 
 * DAO for table "BLACK_WHILE_ENTITY".
*/
public class BlackWhileEntityDao extends AbstractDao<BlackWhileEntity, Long> {

    public static final String TABLENAME = "BLACK_WHILE_ENTITY";

    /**
     * Properties of entity BlackWhileEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which must equal the column's position. The true flag
         * marks the primary key, which is stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Number = new Property(2, String.class, "number", false, "NUMBER");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        /**
         * The primitive long and int properties correspond to the NOT NULL columns; the String and
         * Long properties are nullable.
         */
        public final static Property AddDate = new Property(4, long.class, "addDate", false, "ADD_DATE");
        public final static Property AddTime = new Property(5, String.class, "addTime", false, "ADD_TIME");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
    }


    public BlackWhileEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BlackWhileEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it against
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"BLACK_WHILE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NUMBER\" TEXT," + // 2: number
                "\"PHONE\" TEXT," + // 3: phone
                "\"ADD_DATE\" INTEGER NOT NULL ," + // 4: addDate
                "\"ADD_TIME\" TEXT," + // 5: addTime
                "\"TYPE\" INTEGER NOT NULL );"); // 6: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that does not exist succeeds quietly instead of
        // throwing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLACK_WHILE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlackWhileEntity entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Without clearing first, a skipped parameter would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // SQL parameters are 1-based while Property ordinals are 0-based, so ordinal n binds at
        // index n+1. A null id leaves parameter 1 as NULL, and SQLite then assigns a new row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        // addDate and type are primitives, so they are always bound and the NOT NULL columns are
        // always satisfied.
        stmt.bindLong(5, entity.getAddDate());
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(6, addTime);
        }
        stmt.bindLong(7, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackWhileEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        stmt.bindLong(5, entity.getAddDate());
 
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(6, addTime);
        }
        stmt.bindLong(7, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's fields begin; column offset+0 holds the
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BlackWhileEntity readEntity(Cursor cursor, int offset) {
        // Arguments are read in column order. Nullable columns are checked with isNull, while the
        // NOT NULL ones are read directly.
        BlackWhileEntity entity = new BlackWhileEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // number
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.getLong(offset + 4), // addDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // addTime
            cursor.getInt(offset + 6) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BlackWhileEntity entity, int offset) {
        // Refreshes an existing instance in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddDate(cursor.getLong(offset + 4));
        entity.setAddTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BlackWhileEntity entity, long rowId) {
        // Copies the SQLite row id into the entity so that it holds its key once the insert is
        // done.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BlackWhileEntity entity) {
        // Null-tolerant: a null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlackWhileEntity entity) {
        // Unlike getKey, this dereferences the entity, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this entity.
        return true;
    }
    
}
