-- Tables that DB.java reads and writes
SET NAMES utf8mb4;

CREATE TABLE IF NOT EXISTS sys_keyword (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  industryId INT NOT NULL DEFAULT 0,
  ismeta INT NOT NULL DEFAULT 1,
  isvalid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_gather (
  id INT AUTO_INCREMENT PRIMARY KEY,
  sitename VARCHAR(500) NOT NULL,
  description VARCHAR(500),
  prefix TEXT,
  suffix TEXT,
  nextpagerule VARCHAR(500),
  nextpageprefix TEXT,
  nextpagesuffix TEXT,
  encode VARCHAR(50),
  outregex VARCHAR(500),
  jsparser VARCHAR(10),
  spiderWay INT NOT NULL DEFAULT 1,
  depth INT NOT NULL DEFAULT 1,
  isvalid INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS db_news (
  fldRecdId VARCHAR(32) PRIMARY KEY,
  fldtitle VARCHAR(1000),
  fldauthor VARCHAR(255),
  Fldcontent MEDIUMTEXT,
  fldrecddate DATETIME,
  fldUrlAddr VARCHAR(1000),
  fldVector VARCHAR(50),
  Webname VARCHAR(255),
  fldpinglunurl VARCHAR(1000) NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS db_blog LIKE db_news;
CREATE TABLE IF NOT EXISTS db_forum LIKE db_news;
CREATE TABLE IF NOT EXISTS db_search LIKE db_news;
