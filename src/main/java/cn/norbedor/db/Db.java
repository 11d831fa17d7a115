package cn.norbedor.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import cn.norbedor.db.sqlite.Selector;
import cn.norbedor.db.sqlite.WhereBuilder;

/**
 * A small ORM on SQLite for plain beans: one table per class (named from the class), one text
 * column per field, and a key column "id" that keeps the rows in the order they were saved. A
 * String field is stored as it is, any other field as JSON. A table is created on the first save
 * of its class; reads and deletes on a missing table find nothing and do not create it. One
 * instance per application, safe to use from any thread.
 */
public class Db {

	private static final String DB_NAME = "npk.db";
	private static final String ID = "id";

	private static final Map<Context, Db> instances = new HashMap<Context, Db>();

	private final SQLiteDatabase database;
	private final Set<String> tables = new HashSet<String>();
	private final Gson gson = new Gson();

	private Db(Context context) {
		database = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static Db create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (instances) {
			Db db = instances.get(app);
			if (db == null) {
				db = new Db(app);
				instances.put(app, db);
			}
			return db;
		}
	}

	public synchronized void save(Object entity) {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		ContentValues values = new ContentValues();
		try {
			for (Field f : getFields(type)) {
				putValue(values, f, f.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (database.insert(tableName(type), null, values) == -1) {
			throw new RuntimeException("cannot save " + entity);
		}
	}

	public synchronized <T> List<T> findAll(Selector selector) {
		return query(selector, null);
	}

	public synchronized <T> T findFirst(Selector selector) {
		List<T> list = query(selector, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** Deletes the rows matching where; a null where deletes all rows. */
	public synchronized void delete(Class<?> type, WhereBuilder where) {
		if (!tableIsExist(type)) {
			return;
		}
		database.delete(tableName(type), where == null ? null : where.getClause(), where == null ? null : where.getArgs());
	}

	/** Deletes the rows the selector finds. */
	public synchronized void delete(Selector selector) {
		delete(selector.getEntityType(), selector.getWhere());
	}

	public synchronized boolean tableIsExist(Class<?> type) {
		String name = tableName(type);
		if (tables.contains(name)) {
			return true;
		}
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
		try {
			if (c.moveToFirst()) {
				tables.add(name);
				return true;
			}
			return false;
		} finally {
			c.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) {
		List<T> list = new ArrayList<T>();
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return list;
		}
		WhereBuilder where = selector.getWhere();
		Cursor c = database.query(tableName(type), null, where == null ? null : where.getClause(), where == null ? null : where.getArgs(),
				null, null, ID, limit);
		try {
			List<Field> fields = getFields(type);
			while (c.moveToNext()) {
				Object entity = newInstance(type);
				for (Field f : fields) {
					int index = c.getColumnIndex(f.getName());
					if (index >= 0 && !c.isNull(index)) {
						f.set(entity, readValue(c, index, f));
					}
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private void createTableIfNotExist(Class<?> type) {
		if (tableIsExist(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (\"").append(ID)
				.append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : getFields(type)) {
			sql.append(", \"").append(f.getName()).append("\" TEXT");
		}
		sql.append(')');
		database.execSQL(sql.toString());
		tables.add(tableName(type));
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	/** The instance fields of the class, without static ones. */
	private static List<Field> getFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private void putValue(ContentValues values, Field f, Object value) {
		if (value == null) {
			values.putNull(f.getName());
		} else {
			values.put(f.getName(), value instanceof String ? (String) value : gson.toJson(value));
		}
	}

	private Object readValue(Cursor c, int index, Field f) {
		String s = c.getString(index);
		return f.getType() == String.class ? s : gson.fromJson(s, f.getGenericType());
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}
