-- 数据库结构与初始数据
DROP TABLE IF EXISTS cms_title, cms_article, cms_navmenu, cms_sysconfig, cms_member, cms_consult, cms_word;

CREATE TABLE cms_title (
  id INT AUTO_INCREMENT PRIMARY KEY,
  type INT NOT NULL DEFAULT 0,
  typeid INT NOT NULL DEFAULT 0,
  name VARCHAR(255) NOT NULL DEFAULT '',
  shortpic VARCHAR(255),
  shortdesc VARCHAR(1000),
  shortkeywords VARCHAR(255),
  click INT NOT NULL DEFAULT 0,
  author INT NOT NULL DEFAULT 0,
  createtime DATETIME,
  inner_sort INT NOT NULL DEFAULT 0,
  tag VARCHAR(255),
  good INT NOT NULL DEFAULT 0,
  bad INT NOT NULL DEFAULT 0,
  isfrom VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cms_article (
  id INT AUTO_INCREMENT PRIMARY KEY,
  tid INT NOT NULL,
  content MEDIUMTEXT,
  editor VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cms_navmenu (
  id INT AUTO_INCREMENT PRIMARY KEY,
  parentid INT NOT NULL DEFAULT 0,
  name VARCHAR(255) NOT NULL DEFAULT '',
  seodesc VARCHAR(1000),
  seowords VARCHAR(255),
  type INT NOT NULL DEFAULT 2,
  templateindex VARCHAR(255),
  templatelist VARCHAR(255),
  templateview VARCHAR(255),
  sort INT NOT NULL DEFAULT 0,
  url VARCHAR(255),
  css VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cms_sysconfig (
  varid INT AUTO_INCREMENT PRIMARY KEY,
  varname VARCHAR(255) NOT NULL,
  varvalue TEXT,
  var VARCHAR(255),
  varinfo VARCHAR(255),
  groupid INT NOT NULL DEFAULT 1,
  type INT NOT NULL DEFAULT 1,
  website INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cms_member (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64) NOT NULL,
  nickname VARCHAR(64),
  password VARCHAR(32) NOT NULL,
  sex INT NOT NULL DEFAULT 0,
  phone VARCHAR(32),
  type INT NOT NULL DEFAULT 2,
  status INT NOT NULL DEFAULT 1,
  pic VARCHAR(255),
  role_id INT NOT NULL DEFAULT 2,
  single VARCHAR(255),
  arcount INT NOT NULL DEFAULT 0,
  visitcount INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cms_consult (
  id INT AUTO_INCREMENT PRIMARY KEY,
  tid INT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  name VARCHAR(64),
  phone VARCHAR(32),
  remark TEXT,
  ip VARCHAR(64),
  createtime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cms_word (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  url VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

INSERT INTO cms_sysconfig(varname, varvalue, varinfo, groupid, type, website) VALUES
  ('{dede:global.cfg_cmsurl/}', 'http://localhost:8080', '网址', 1, 1, 0),
  ('{dede:global.cfg_templets_skin/}', 'default', '模板风格', 1, 1, 0),
  ('{dede:global.cfg_ishtml/}', 'no', '生成静态页 yes/no', 1, 1, 0);

-- 管理员 admin，密码 admin
INSERT INTO cms_member(username, nickname, password, type, status, role_id) VALUES
  ('admin', '管理员', MD5('admin'), 1, 1, 1);
