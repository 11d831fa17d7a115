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
 * A small ORM on SQLite for plain beans: one table per class (named from the class), one column
 * per field, key column "id" (an int field filled with the row id on save). Strings, primitives
 * and numbers are stored as they are; any other field is stored as JSON text. A table is created
 * on the first save of its class; reads and deletes on a missing table find nothing and do not
 * create it. One instance per application, safe to use from any thread.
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
		Field idField = null;
		try {
			for (Field f : getFields(type)) {
				Object value = f.get(entity);
				if (ID.equals(f.getName())) {
					idField = f;
					if (value == null || (value instanceof Number && ((Number) value).longValue() == 0)) {
						continue;
					}
				}
				putValue(values, f, value);
			}
			long rowId = database.insertWithOnConflict(tableName(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new RuntimeException("cannot save " + entity);
			}
			if (idField != null && values.get(ID) == null) {
				setId(entity, idField, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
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
			if (!ID.equals(f.getName())) {
				sql.append(", \"").append(f.getName()).append("\" ").append(columnType(f.getType()));
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
		tables.add(tableName(type));
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	/** The instance fields of the class and its superclasses, without static and transient ones. */
	private static List<Field> getFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == long.class || t == short.class || t == byte.class || t == Integer.class || t == Long.class
				|| t == Short.class || t == Byte.class;
	}

	private static String columnType(Class<?> t) {
		if (isInteger(t) || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private void putValue(ContentValues values, Field f, Object value) {
		String name = f.getName();
		Class<?> t = f.getType();
		if (value == null) {
			values.putNull(name);
		} else if (isInteger(t)) {
			values.put(name, ((Number) value).longValue());
		} else if (t == boolean.class || t == Boolean.class) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			values.put(name, ((Number) value).doubleValue());
		} else if (t == String.class || t == char.class || t == Character.class) {
			values.put(name, value.toString());
		} else {
			values.put(name, gson.toJson(value));
		}
	}

	private Object readValue(Cursor c, int index, Field f) {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			return c.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(index);
		} else if (t == short.class || t == Short.class) {
			return c.getShort(index);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(index);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(index);
		} else if (t == String.class) {
			return c.getString(index);
		} else if (t == char.class || t == Character.class) {
			String s = c.getString(index);
			return s.length() > 0 ? s.charAt(0) : '\0';
		}
		return gson.fromJson(c.getString(index), f.getGenericType());
	}

	private static void setId(Object entity, Field f, long rowId) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, (int) rowId);
		} else if (t == long.class || t == Long.class) {
			f.set(entity, rowId);
		} else if (t == String.class) {
			f.set(entity, String.valueOf(rowId));
		}
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}
