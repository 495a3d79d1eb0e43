/*
 * Maps the site's content tables (titles, articles, navigation menus, words, consults, system
 * config and members) onto small methods. Each method builds one parameterized SQL string and
 * passes it to the inherited DaoUtils helpers. Reads come back through queryForList or findById as
 * beans of the given class. Writes go through update, create, save or del. No state is kept here,
 * so methods can be called in any order. Every call opens and closes its own connection, so two
 * calls never share one.
 */
package net.beldelix;

import java.util.ArrayList;
import java.util.List;

import net.renlarel.Consult;
import net.renlarel.Content;
import net.renlarel.Member;
import net.renlarel.Navmenu;
import net.renlarel.Sysconfig;
import net.renlarel.Title;
import net.renlarel.Word;

/**
 * 数据接口
 */
public class DaoEngine extends DaoUtils {

	/**
	 * 删除文章
	 * 
	 * @param id
	 */
	public static void delArticle(int id) {
		// These are two separate del calls with no shared transaction: the title row with this id
		// is removed first, then the article rows whose tid points at it.
		del("delete from cms_title where id=?", id);
		del("delete from cms_article where tid=?", id);
	}

	/**
	 * 操作：增加点赞
	 */
	public void updateGood(int id) {
		System.out.println("update cms_title set good=good+1 where id=? "+id+"<<<");
		// The counter is raised inside the SQL rather than read and written back, so each call
		// adds exactly one even when calls overlap.
		update("update cms_title set good=good+1 where id=? ", new Object[]{id}, Title.class);
	}



	/**
	 * 操作：修改栏目
	 */
	public void updateNav(int id, Object[] param) {
		// param must hold twelve values in placeholder order, the last being the row id that the
		// where clause matches.
		update(
				"update cms_navmenu set parentid=?,name=?,seowords=?,seodesc=? ,type=?, templatelist=? ,templateindex=?,templateview=?,sort=?,url=?,css=? where id=? ",
				param, Navmenu.class);
	}

	/**
	 * 保存栏目
	 */
	public void saveNav(Object[] param) {
		// param supplies eleven values in column order; here seodesc comes before seowords, the
		// reverse of the order in updateNav's param.
		create(
				"insert into cms_navmenu(parentid,name,seodesc,seowords,type,templatelist,templateindex,templateview,sort,url,css) values(?,?,?,?,?,?,?,?,?,?,?);",
				Navmenu.class, param);
	}

	/**
	 * 删除栏目
	 * 
	 * @param id
	 */
	public void delNav(int id) {
		del("delete from cms_navmenu where id=?", id);
	}

	/**
	 * 查询栏目
	 * 
	 * @param id 父栏目ID，-1 时分页查询全部
	 * @return List<Navmenu>
	 */
	public static List<Navmenu> listNav(int id, int rowstart, int rowend) {
		String sql = "";
		// An id of -1 takes the paged branch over all menus. Any other id lists the direct
		// children of that parent with no paging. With limit ?,? the first value is the offset and
		// the second the row count, so (20, 10) returns rows 21 to 30 by sort.
		if (id == -1) {
			sql = "select id,parentid,name,seodesc,seowords,type,templateindex,templatelist,templateview,sort,url,css from cms_navmenu order by sort asc limit ?,?";
			List<Navmenu> list = queryForList(sql, new Object[]{rowstart,rowend}, Navmenu.class);
			return list;
		} else {
			sql = "select id,parentid,name,seodesc,seowords,type,templateindex,templatelist,templateview,sort,url,css from cms_navmenu where parentid=? order by sort asc";
			List<Navmenu> list = queryForList(sql, new Object[] { id },	Navmenu.class);
			return list;
		}
	}

	/**
	 * 栏目数量
	 * 
	 * @return 栏目总数
	 */
	public static int navCount() {
		List<Navmenu> tlist = new ArrayList<Navmenu>();
		String sql = null;

		// The count is the size of the full row list loaded as Navmenu beans, not a SQL count, so
		// it costs one bean per menu.
		sql = "select id,parentid,name,seodesc,seowords,type,templateindex,templatelist,templateview,sort,url,css from cms_navmenu ";
		Object param[] = {};

		tlist = queryForList(sql, param, Navmenu.class);

		return tlist.size();

	}

	/**
	 * 查询title的一条记录
	 */
	public static Title findTById(int id) {
		// findById maps the first matching row and gives null when no title has this id.
		Title t = findById(
				"select id,typeid,name,shortpic,shortdesc,shortkeywords,click,author,createtime,inner_sort,tag,good,isfrom from cms_title where id=?",
				new Object[] { id }, Title.class);
		return t;
	}

	/**
	 * 查询title及其文章内容的一条记录
	 */
	public static Content findCById(int id) {
		// The inner join on ca.tid=ct.id means a title without a cms_article row yields null. The
		// article's own id is aliased to aid so it does not clash with the title id when mapped
		// onto Content.
		Content c = findById(
				"select ct.id,ct.typeid,ct.name,ct.shortpic,ct.shortdesc,ct.shortkeywords,ct.click,ct.author,ct.createtime,ct.inner_sort,ct.tag,good,ct.isfrom ,ca.id as aid,ca.tid,ca.content,ca.editor from cms_article  ca,cms_title ct where ca.tid=ct.id and ct.id=?",
				new Object[] { id }, Content.class);
		return c;
	}

	/**
	 * 增加点击数
	 */
	public void updateClick(int id) {
		Object[] tparam = { id };
		// click is incremented in SQL, so concurrent views each count once.
		update("update cms_title set click=click+1 where id=?", tparam,
				Title.class);
	}

	/**
	 * 查询栏目下的文章列表
	 * 
	 * @param navid
	 * @return List<Title>
	 */
	public static List<Title> listByNavId(int navid) {
		// All titles of one menu are returned with no paging and no order clause, so row order is
		// whatever the database returns.
		String sql = "select id,type,typeid,name,shortpic,shortdesc,shortkeywords,click,author,createtime,tag,type,good,bad,isfrom from cms_title where typeid=? ";
		Object[] param = { navid };
		List<Title> list = queryForList(sql, param, Title.class);
		return list;
	}

	/**
	 * 查询所有系统配置项
	 * 
	 * @return List<Sysconfig>
	 */

	public static List<Sysconfig> listsys() {
		String sql = "select varid,varname,varinfo,groupid,type,varvalue,website from cms_sysconfig where type=?";
		// Only config rows whose type is 1 are returned, while sysList pages through every type.
		Object[] param = { 1 };
		List<Sysconfig> list = queryForList(sql, param, Sysconfig.class);
		return list;
	}

	/**
	 * 查询栏目的一条记录
	 */

	public static Navmenu findNById(int id) {
		Navmenu nav = findById(
				"select id,parentid,name,seodesc,seowords,type,templateindex,templatelist,templateview,sort,url,css from cms_navmenu where id=?",
				new Object[] { id }, Navmenu.class);
		return nav;
	}

	/**
	 * 查询所有词语
	 */
	public static List<Word> wordList() {
		// This returns every word, unpaged; param is null because the statement has no
		// placeholders.
		return queryForList("select id,name,url from cms_word", null,
				Word.class);
	}

	/**
	 * 查询关键词
	 */
	public static List<Word> wordListPage(int rowstart, int rowend) {
		// Newest ids come first; rowstart is the offset and rowend the number of rows.
		return queryForList("select id,name,url from cms_word order by id desc limit ?,?", new Object[]{rowstart,rowend},
				Word.class);
	}

	/**
	 * 保存关键词
	 */
	public static void saveWord(Word word) {
		Object[] param = { word.getName(), word.getUrl() };
		// save returns the generated id, which this method does not pass on.
		save("insert into cms_word(name,url) values(?,?)", Word.class, param);
	}

	/**
	 * 更新关键词
	 */
	public static void updateWord(Word word) {
		Object[] param = { word.getName(), word.getUrl(), word.getId() };
		// The id goes last because it binds to the where clause after name and url.
		update("update cms_word set name=?,url=? where id=?", param, Word.class);
	}

	public static void delWord(int id) {
		del("delete from cms_word where id=?", id);
	}

	public static Word findW(int id) {
		Object[] param = { id };
		return findById("select id,name,url from cms_word where id=?", param,
				Word.class);
	}

	/**
	 * 取得文章列表
	 * 
	 * @param typeid
	 * @return List<Title> 文章列表
	 */
	public static List<Title> titleList(int typeid, int rowstart, int rowend) {
		List<Title> tlist = new ArrayList<Title>();
		String sql = null;
		// A typeid of 0 means all menus. Both branches inner-join cms_navmenu to fill typename, so
		// titles whose typeid matches no menu are left out. For example, (5, 0, 10) gives the ten
		// newest titles of menu 5.
		if (typeid == 0) {
			sql = "select ct.id,ct.type,ct.typeid,ct.name,ct.shortpic,ct.shortdesc,ct.shortkeywords,ct.click,ct.author,ct.createtime,cn.name as typename from cms_title ct,cms_navmenu cn where ct.typeid=cn.id  order by ct.createtime desc limit ?,?";
			Object param[] = { rowstart, rowend };
			tlist = queryForList(sql, param, Title.class);
			return tlist;
		} else {
			sql = "select ct.id,ct.type,ct.typeid,ct.name,ct.shortpic,ct.shortdesc,ct.shortkeywords,ct.click,ct.author,ct.createtime,cn.name as typename from cms_title ct,cms_navmenu cn where ct.typeid=cn.id  and ct.typeid=? order by ct.createtime desc limit ?,? ";
			Object param[] = { typeid, rowstart, rowend };
			tlist = queryForList(sql, param, Title.class);
			return tlist;
		}
	}

	/**
	 * 栏目文章数量
	 * 
	 * @param typeid
	 * @return 文章数量
	 */
	public static int titleCount(int typeid) {
		List<Title> tlist = new ArrayList<Title>();
		String sql = null;
		// This uses the same join and filter as titleList without the limit, so for the same
		// typeid the count equals the number of rows titleList can page through.
		if (typeid == 0) {
			sql = "select ct.id,ct.type,ct.typeid,ct.name,ct.shortpic,ct.shortdesc,ct.shortkeywords,ct.click,ct.author,ct.createtime,cn.name as typename from cms_title ct,cms_navmenu cn where ct.typeid=cn.id  order by ct.createtime ";
			Object param[] = {};
			tlist = queryForList(sql, param, Title.class);
			return tlist.size();
		} else {

			sql = "select ct.id,ct.type,ct.typeid,ct.name,ct.shortpic,ct.shortdesc,ct.shortkeywords,ct.click,ct.author,ct.createtime,cn.name as typename from cms_title ct,cms_navmenu cn where ct.typeid=cn.id  and ct.typeid=? order by ct.createtime desc ";
			Object param[] = { typeid };
			tlist = queryForList(sql, param, Title.class);
			return tlist.size();
		}
	}

	/**
	 * 取得留言表单
	 * 
	 * @param tid
	 * @param type
	 * @return List<Consult> 列表
	 */
	public static List<Consult> consultList(int tid, int type, int rowstart,
			int rowend) {
		// Rows must match both tid and type; paging uses offset rowstart and count rowend with no
		// order clause.
		String sql = "select id,tid,type,name,phone,remark,ip,createtime from cms_consult where tid=? and type=? limit ?,?";
		Object[] param = { tid, type, rowstart, rowend };
		List<Consult> list = queryForList(sql, param, Consult.class);
		return list;
	}

	/**
	 * 查找文章
	 * 
	 * @param id
	 * @return Content
	 */
	public static Content findArticle(int id) {
		// Unlike findCById, this joins on ct.id=cac.tid without good, isfrom or the article's own
		// id, so those bean fields stay unset.
		Content t = findById(
				"select ct.id,ct.type,ct.typeid,ct.name,ct.shortpic,ct.shortdesc,ct.shortkeywords,ct.click,ct.author,ct.createtime,ct.inner_sort,ct.tag,cac.content,cac.editor from cms_title ct,cms_article cac where ct.id=cac.tid and ct.id=?",
				new Object[] { id }, Content.class);
		return t;
	}

	/**
	 * 查询系统设置
	 * 
	 * @return List<Sysconfig> 配置列表
	 */
	public static List<Sysconfig> sysList(int rowstart, int rowend) {
		List<Sysconfig> slist = new ArrayList<Sysconfig>();
		String sql = null;
		// All config rows regardless of type, newest varid first, paged by offset and count.
		sql = "select ct.varid,ct.varname,ct.varinfo,ct.groupid,ct.type,ct.varvalue,ct.website from cms_sysconfig ct   order by ct.varid desc limit ?,? ";
		Object param[] = { rowstart, rowend };
		slist = queryForList(sql, param, Sysconfig.class);
		return slist;

	}

	public static int sysCount() {
		List<Sysconfig> slist = new ArrayList<Sysconfig>();
		String sql = null;
		// The count is the size of the full, unfiltered config list, matching what sysList pages
		// through.
		sql = "select ct.varid,ct.varname,ct.varinfo,ct.groupid,ct.type,ct.varvalue,ct.website from cms_sysconfig ct   order by ct.varid";
		slist = queryForList(sql, null, Sysconfig.class);
		return slist.size();
	}

	/**
	 * 查找系统配置
	 * 
	 * @param id
	 * @return Sysconfig
	 */
	public static Sysconfig findSysconfig(int id) {
		Sysconfig t = findById(
				"select ct.varid,ct.varname,ct.varinfo,ct.groupid,ct.type,ct.varvalue,ct.website from cms_sysconfig ct where ct.varid=?",
				new Object[] { id }, Sysconfig.class);
		return t;
	}

	/**
	 * 操作：修改系统配置
	 */
	public void updateSysconfig(int id, Object[] param) {
		// param must hold eight values in placeholder order, ending with the varid for the where
		// clause.
		update(
				"update cms_sysconfig set varname=?,varvalue=?,var=?,varinfo=? ,groupid=?, type=? ,website=? where varid=? ",
				param, Sysconfig.class);
	}

	/**
	 * 保存系统配置
	 */
	public void saveSysconfig(Object[] param) {
		// Six values in column order; the generated varid returned by save is dropped here.
		save(
				"insert into cms_sysconfig(varname,varvalue,varinfo,groupid,type,website) values(?,?,?,?,?,?);",
				Sysconfig.class, param);
	}

	/**
	 * 删除系统配置
	 * 
	 * @param varid
	 */
	public void delSysconfig(int varid) {
		del("delete from cms_sysconfig where varid=?", varid);
	}

	/**
	 * 查询会员
	 * 
	 * @return List<Member> 会员列
	 */
	public static List<Member> userList(int rowstart, int rowend) {
		List<Member> slist = new ArrayList<Member>();
		String sql = null;
		// Newest members first, paged by offset rowstart and count rowend; the password column is
		// included in each mapped bean.
		sql = "select id,username,nickname,password,sex,phone,type,status,pic,role_id,single,arcount,visitcount from cms_member order by id desc limit ?,? ";
		Object param[] = { rowstart, rowend };
		slist = queryForList(sql, param, Member.class);
		return slist;
	}

	public static int userCount() {
		List<Member> slist = new ArrayList<Member>();
		String sql = null;
		// The member count is the size of the full member list, matching the rows userList can
		// page through.
		sql = "select id,username,nickname,password,sex,phone,type,status,pic,role_id,single,arcount,visitcount from cms_member  order by id";
		slist = queryForList(sql, null, Member.class);
		return slist.size();
	}

	/**
	 * 查找会员
	 * 
	 * @param id
	 * @return Member
	 */
	public static Member findUser(int id) {
		Member t = findById(
				"select id,username,nickname,password,sex,phone,type,status,pic,role_id,single,arcount,visitcount from cms_member where id=?",
				new Object[] { id }, Member.class);
		return t;
	}

	/**
	 * 操作：修改会员
	 */
	public void updateUser(int id, Object[] param) {
		// param holds thirteen values ending with the member id. The password is bound as passed,
		// so callers must supply it in the form stored in the column.
		update(
				"update cms_member set username=?,nickname=?,password=?,sex=?,phone=? ,type=?, status=? ,pic=? ,role_id=?,single=?,arcount=?,visitcount=? where id=? ",
				param, Member.class);
	}

	/**
	 * 保存会员
	 */
	public void saveUser(Object[] param) {
		// Twelve values in column order; the generated id returned by save is not passed on.
		save(
				"insert into cms_member(username,nickname,password,sex,phone,type,status,pic,role_id,single,arcount,visitcount) values(?,?,?,?,?,?,?,?,?,?,?,?);",
				Member.class, param);
	}

	/**
	 * 删除会员
	 * 
	 * @param id
	 */
	public void delUser(int id) {
		del("delete from cms_member where id=?", id);
	}

	/**
	 * 查找用户
	 * 
	 */
	public static Member findMById(int id) {
		Object[] param = { id };
		Member m = findById(
				"select id,username,nickname,password,sex,phone,type,status,pic,role_id,single,arcount,visitcount from cms_member where id=? ",
				param, Member.class);
		return m;
	}

	public static Member findMByLogin(String username, String password) {
		// The given password is run through MD5Util.getMD5 and matched together with username
		// against the stored columns. No match makes findById return null.
		Object[] param = { username, MD5Util.getMD5(password) };
		Member m = findById(
				"select id,username,password,sex,phone,type,status,pic,role_id,nickname,single,arcount,visitcount from cms_member where username=? and password=? ",
				param, Member.class);
		return m;
	}

}
