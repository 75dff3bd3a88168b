/*
 * Wraps the ORMLite DAO of the class each call names, or of the object's runtime class, fetched
 * from CoreApplication's shared helper on every call. Each SQLException is sent to Logger.e and
 * replaced by a neutral value. Writes return the affected row count and reads return the first
 * match or a list.
 */
package com.tordevia.core.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tordevia.core.CoreApplication;
import com.tordevia.core.log.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table access through the application's ORMLite helper. Errors are logged and give 0, false,
 * null or an empty list.
 */
@SuppressWarnings("unchecked")
public class DbHelper<T> {

	/**
	 * The unchecked cast assumes a Long id; the class's real id type is not checked here.
	 */
	private Dao<T, Long> dao(Class<?> c) throws SQLException {
		return (Dao<T, Long>) CoreApplication.getOrmHelper().getDao(c);
	}

	public int create(T po) {
		try {
			// The DAO comes from the object's runtime class, so a null po throws
			// NullPointerException instead of being logged.
			return dao(po.getClass()).create(po);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return 0;
	}

	public int createBatch(List<T> list) {
		// Sums the row count of each create; a failed row adds 0 and the loop goes on, so three
		// items with one failure give 2.
		int count = 0;
		if (list != null) {
			for (T po : list) {
				count += create(po);
			}
		}
		return count;
	}

	public int createOrUpdate(T po) {
		try {
			// createOrUpdate inserts when no row has the object's id and updates otherwise; the
			// count is taken from its status.
			return dao(po.getClass()).createOrUpdate(po).getNumLinesChanged();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return 0;
	}

	public int update(T po) {
		try {
			return dao(po.getClass()).update(po);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return 0;
	}

	public int remove(T po) {
		try {
			return dao(po.getClass()).delete(po);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return 0;
	}

	public int remove(List<T> list) {
		// Null or empty lists return 0 here, before list.get(0) would throw.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		// The class of the first element picks the DAO for the whole list.
		return remove((Class<T>) list.get(0).getClass(), list);
	}

	public int remove(Class<T> c, List<T> list) {
		try {
			return dao(c).delete(list);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return 0;
	}

	public int remove(Class<T> c, String column, Object value) {
		try {
			DeleteBuilder<T, Long> builder = dao(c).deleteBuilder();
			// Every row whose column equals value is deleted, not only the first.
			builder.where().eq(column, value);
			return builder.delete();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return 0;
	}

	public boolean exist(Class<T> c, String column, Object value) {
		// Runs the full first-row query; a query error also gives false, since it yields null.
		return query(c, column, value) != null;
	}

	public T query(Class<T> c, String column, Object value) {
		try {
			// queryForFirst gives null when nothing matches, the same value as the logged error
			// case.
			return dao(c).queryBuilder().where().eq(column, value).queryForFirst();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return null;
	}

	public T query(Class<T> c, String column1, Object value1, String column2, Object value2) {
		try {
			return dao(c).queryBuilder().where().eq(column1, value1).and().eq(column2, value2).queryForFirst();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return null;
	}

	public List<T> queryForAll(Class<T> c) {
		try {
			return dao(c).queryForAll();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return new ArrayList<T>();
	}

	public List<T> queryForAll(Class<T> c, String column, Object value) {
		try {
			return dao(c).queryForEq(column, value);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return new ArrayList<T>();
	}

	/**
	 * Newest first by orderColumn: skips offset rows and returns at most limit.
	 */
	public List<T> queryForAll(Class<T> c, String orderColumn, long offset, long limit) {
		try {
			// orderBy with false sorts descending; with offset 20 and limit 20 this returns rows
			// 21 to 40 of the newest-first order.
			return dao(c).queryBuilder().orderBy(orderColumn, false).offset(offset).limit(limit).query();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return new ArrayList<T>();
	}

	public List<T> queryForAllOrderby(Class<T> c, String orderColumn, boolean ascending) {
		try {
			return dao(c).queryBuilder().orderBy(orderColumn, ascending).query();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return new ArrayList<T>();
	}

	public List<T> queryForAllOrderby(Class<T> c, String column, Object value, String orderColumn, boolean ascending) {
		try {
			// The ordering is set before the where clause; both end up in the one query that
			// builder runs.
			QueryBuilder<T, Long> builder = dao(c).queryBuilder().orderBy(orderColumn, ascending);
			builder.where().eq(column, value);
			return builder.query();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return new ArrayList<T>();
	}
}
