-- Demo data for the stand-in web (stubs/web/sites): two crawl sites and the keyword "test"
-- with every tag the search jobs read.
INSERT INTO sys_gather (sitename, description, prefix, suffix, nextpagerule, encode, outregex, jsparser, spiderWay, depth) VALUES
  ('http://news.example.com/', 'newspaper', '<ul class="articles">', '</ul>', 'http://news.example.com/paper/index-<asc|1>.html', 'utf-8', '<li><a href="/ad/[^"]*">[^<]*</a></li>', '0', 1, 1),
  ('http://www.example.com/', 'breadth-first', NULL, NULL, '/list/', 'utf-8', '/article/\\d+\\.html', '0', 2, 2);
INSERT INTO sys_keyword (name, isvalid) VALUES ('test', 0), ('test', 1), ('test', 2), ('test', 3), ('test', 4);
