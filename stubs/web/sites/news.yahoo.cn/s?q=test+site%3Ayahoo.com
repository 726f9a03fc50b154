<!DOCTYPE html>
<html><head><meta http-equiv="Content-Type" content="text/html; charset=utf-8"><title>test</title></head><body>
<div class="yst-news"><ul>
<li><h3><a href="http://news.example.com/yahoo/1.html" target="_blank">示例新闻标题一</a></h3><p>第一条结果的摘要文字。</p><span class="gray">雅虎新闻 2012-03-05 10:20</span></li>
<li><h3><a href="http://news.example.com/yahoo/2.html" target="_blank">示例新闻标题二</a></h3><p>第二条结果的摘要文字。</p><span class="gray">雅虎新闻 2012-03-06 11:30</span></li>
</ul></div>
<div id="page"><span>1</span><a href="/s?q=test&amp;page=2">2</a></div>
</body></html>
