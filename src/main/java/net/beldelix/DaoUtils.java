/*
 * Provides the shared database steps on top of Apache Commons DbUtils. Every method opens a fresh
 * connection from ConnTools.makeConnection, runs its statement through a new QueryRunner, and
 * closes the connection quietly before returning. SQLExceptions are printed and not rethrown, so
 * queries then return null and writes have no effect. Only createArticle and updateArticle turn
 * off auto-commit, writing cms_title and cms_article together and rolling both back on failure.
 */
package net.beldelix;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import net.renlarel.Content;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * 
 * 数据库操作模板
 * 
 */
public class DaoUtils {

	/**
	 * 操作：查询列表
	 * 
	 * @param <T>
	 * @param sql
	 * @param param
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> queryForList(String sql, Object[] param,
			Class<T> clazz) {

		// This stays null if the query throws, so callers get null rather than an empty list on
		// error. BeanListHandler matches column labels to bean properties, which is why the SQL
		// uses aliases such as typename and aid.
		List<T> obj = null;

		// 准备连接
		Connection conn = ConnTools.makeConnection();
		// 准备Runner
		QueryRunner qRunner = new QueryRunner();

		try {
			// Runner取得数据库连接并执行查询
			obj = qRunner.query(conn, sql, new BeanListHandler<T>(clazz),
					param);
			// 释放连接
			DbUtils.closeQuietly(conn);
		} catch (SQLException e) {
			e.printStackTrace();
			// 释放连接
			DbUtils.closeQuietly(conn);
		}

		return obj;
	}

	/**
	 * 插入文章
	 * 
	 */
	public static void createArticle(Content t) {
		Connection conn = ConnTools.makeConnection();
		QueryRunner qr = new QueryRunner();

		try {
			// With auto-commit off, the title insert and the article insert are committed or
			// rolled back together.
			conn.setAutoCommit(false);

			// createtime is always set to the current time here, not taken from t.
			qr.insert(
					conn,
					"insert into cms_title(name,type,typeid,shortpic,shortdesc,shortkeywords,createtime,tag,author,isfrom) values(?,?,?,?,?,?,?,?,?,?)",
					new ScalarHandler(), new Object[] { t.getName(),
							t.getType(), t.getTypeId(), t.getShortPic(),
							t.getShortDesc(), t.getShortKeywords(),
							new Date(), t.getTag(), t.getAuthor(),t.getIsfrom() });

			// 用刚插入的标题ID作为文章的tid
			qr.insert(conn,
					"insert into cms_article(tid,content,editor) values(?,?,?)",
					new ScalarHandler(), new Object[] {
							qr.query(conn, "SELECT LAST_INSERT_ID()",
									new ScalarHandler(1)), t.getContent(),
							t.getEditor() });

			conn.commit();
		} catch (SQLException e) {
			try {
				// Rolling back removes the title row too when the article insert fails after it.
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * 操作：插入
	 * 
	 */
	public static <T> void create(String sql, Class<T> clazz, Object[] parm) {
		Connection conn = ConnTools.makeConnection();
		QueryRunner qr = new QueryRunner();
		try {
			// The generated key returned by insert is discarded; save is the variant that reports
			// it.
			qr.insert(conn, sql, new ScalarHandler(), parm);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * 操作：插入并返回自增ID
	 */
	public static <T> int save(String sql, Class<T> clazz, Object[] parm) {
		BigInteger insertId = null;
		Connection conn = ConnTools.makeConnection();
		QueryRunner qr = new QueryRunner();

		try {
			qr.insert(conn, sql, new ScalarHandler(), parm);
			// LAST_INSERT_ID is tracked per connection, so it must run on the same conn as the
			// insert and before that conn is closed. The BigInteger result is narrowed to int on
			// return.
			insertId = qr.query(conn, "SELECT LAST_INSERT_ID()",
					new ScalarHandler<BigInteger>(1));
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(conn);
		}
		return insertId.intValue();
	}

	/**
	 * 操作：通过ID查询
	 */
	public static <T> T findById(String sql, Object[] param, Class<T> clazz) {

		// 准备连接
		Connection conn = ConnTools.makeConnection();
		// 准备Runner
		QueryRunner qRunner = new QueryRunner();

		// BeanHandler maps only the first row and yields null when there is none.
		T t = null;

		try {
			// Runner取得数据库连接并执行查询
			t = qRunner.query(conn, sql, new BeanHandler<T>(clazz), param);
			// 释放连接
			DbUtils.closeQuietly(conn);
		} catch (SQLException e) {
			e.printStackTrace();
			// 释放连接
			DbUtils.closeQuietly(conn);
		}

		return t;
	}

	/**
	 * 操作：按条件查询
	 */
	public static <T> T findByCondition(String sql, Object[] param, Class<T> clazz) {

		// 准备连接
		Connection conn = ConnTools.makeConnection();
		// 准备Runner
		QueryRunner qRunner = new QueryRunner();

		// This follows the same steps as findById, so when the condition matches several rows only
		// the first is mapped.
		T t = null;

		try {
			// Runner取得数据库连接并执行查询
			t = qRunner.query(conn, sql, new BeanHandler<T>(clazz), param);
			// 释放连接
			DbUtils.closeQuietly(conn);
		} catch (SQLException e) {
			e.printStackTrace();
			// 释放连接
			DbUtils.closeQuietly(conn);
		}

		return t;
	}

	/**
	 * 操作：更新
	 * 
	 */
	public static <T> void update(String sql, Object[] param, Class<T> clazz) {
		Connection conn = ConnTools.makeConnection();
		QueryRunner qr = new QueryRunner();
		try {
			// The statement runs through QueryRunner.insert and its generated-key result is
			// dropped, so any update statement can pass through here.
			qr.insert(conn, sql, new ScalarHandler(), param);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * 操作：按ID删除
	 * 
	 * @param id
	 */
	public static void del(String sql, int id) {
		Connection conn = ConnTools.makeConnection();
		QueryRunner qr = new QueryRunner();
		try {
			// The single id binds to the one placeholder in sql.
			qr.update(conn, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * 更新文章
	 * 
	 */
	public static void updateArticle(Content t) {
		Connection conn = ConnTools.makeConnection();
		QueryRunner qr = new QueryRunner();
		try {
			// 禁用事务自动提交
			conn.setAutoCommit(false);
			// 更新标题表数据
			qr.update(
					conn,
					"update cms_title set name=?,type=?,typeid=?,shortpic=?,shortdesc=?,shortkeywords=? ,tag =? where id=?",
					new Object[] { t.getName(), t.getType(), t.getTypeId(),
							t.getShortPic(), t.getShortDesc(),
							t.getShortKeywords(), t.getTag(),
							t.getId() });

			qr.update(conn, "update cms_article set content=? where tid=?",
					new Object[] { t.getContent(), t.getId() });

			// 提交事务
			conn.commit();
		} catch (SQLException e) {
			try {
				// 有异常的话进行事务回滚
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

}
