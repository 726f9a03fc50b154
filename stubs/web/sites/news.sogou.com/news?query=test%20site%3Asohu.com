<!DOCTYPE html>
<html><head><meta http-equiv="Content-Type" content="text/html; charset=utf-8"><title>test</title></head><body>
<div class="rb"><h3 class="pt"><a class="pp" href="http://news.example.com/sogou/1.html" target="_blank">示例新闻标题一</a> <cite>搜狐新闻 2012-03-05 10:20</cite></h3><div class="ft">第一条结果的摘要文字。</div></div>
<div class="rb"><h3 class="pt"><a class="pp" href="http://news.example.com/sogou/2.html" target="_blank">示例新闻标题二</a> <cite>搜狐新闻 2012-03-06 11:30</cite></h3><div class="ft">第二条结果的摘要文字。</div></div>
<div class="p"><span>1</span><a href="/news?query=test&amp;page=2">2</a></div>
</body></html>
