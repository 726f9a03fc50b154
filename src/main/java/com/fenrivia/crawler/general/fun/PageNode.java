/*
 * Writes a DOM subtree back out as HTML text by recursive descent. print handles text, element and
 * document nodes, and printChildren walks each node's siblings in order. The output goes into a
 * fresh StringBuffer.
 */
package com.fenrivia.crawler.general.fun;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 把 DOM 节点按原样写回 HTML：标签名照 NekoHTML 所存（大写），属性按 DOM 顺序，不加空白
 */
public class PageNode {

	/**
	 * Void elements get no closing tag; names are matched after upper-casing.
	 */
	private static final Set<String> EMPTY = new HashSet<String>(Arrays.asList(
			"AREA", "BASE", "BASEFONT", "BR", "COL", "EMBED", "FRAME", "HR",
			"IMG", "INPUT", "ISINDEX", "LINK", "META", "PARAM", "WBR"));

	public static StringBuffer prettyPrint(Node node) {
		StringBuffer sb = new StringBuffer();
		print(node, sb);
		return sb;
	}

	private static void print(Node node, StringBuffer sb) {
		switch (node.getNodeType()) {
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			String text = node.getNodeValue();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// Only &, <, > and the no-break space are escaped in text; quotes are left as they
				// are.
				if (c == '&')
					sb.append("&amp;");
				else if (c == '<')
					sb.append("&lt;");
				else if (c == '>')
					sb.append("&gt;");
				else if (c == '\u00a0')
					sb.append("&#160;");
				else
					sb.append(c);
			}
			return;
		case Node.ELEMENT_NODE:
			String name = node.getNodeName();
			sb.append('<').append(name);
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				// Every value is wrapped in double quotes, so only " is escaped: a"b becomes
				// a&quot;b.
				sb.append(' ').append(attr.getNodeName()).append("=\"")
						.append(attr.getNodeValue().replace("\"", "&quot;")).append('"');
			}
			sb.append('>');
			printChildren(node, sb);
			// For example, <BR> is written with no </BR>.
			if (!EMPTY.contains(name.toUpperCase()))
				sb.append("</").append(name).append('>');
			return;
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
			printChildren(node, sb);
			return;
		default:
			// 注释、文档类型等不输出
		}
	}

	private static void printChildren(Node node, StringBuffer sb) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			print(child, sb);
	}
}
