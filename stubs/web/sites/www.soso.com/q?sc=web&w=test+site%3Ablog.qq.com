<!DOCTYPE html>
<html><head><meta http-equiv="Content-Type" content="text/html; charset=utf-8"><title>test</title></head><body>
<div id="result"><ol>
<li loc="1"><h3><a href="http://blog.qq.example.com/2012-03-05/q1.htm" target="_blank">示例网页标题一</a></h3><p class="ds">第一条结果的摘要文字。</p><div class="url"><cite>blog.qq.example.com/2012-03-05/q1.h...&#160;2012-03-05</cite></div></li>
<li loc="2"><h3><a href="http://blog.qq.example.com/2012-03-06/q2.htm" target="_blank">示例网页标题二</a></h3><p class="ds">第二条结果的摘要文字。</p><div class="url"><cite>blog.qq.example.com/2012-03-06/q2.h...&#160;2012-03-06</cite></div></li>
</ol></div>
<div class="pg"><span>1</span><a href="/q?sc=web&amp;w=test&amp;pg=2">2</a></div>
</body></html>
