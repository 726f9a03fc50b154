/*
 * Scans a page DOM for the features used to tell page types apart. extractContent must run first.
 * It resets the public results, finds the BODY element, and then walk recurses depth-first: it
 * counts text lines and href links, and scores each block element after its children. The text
 * helpers and getDetailLinks work on any node, typically bodyNode or listNode. An instance keeps
 * the results of its last extractContent call, and the class has no synchronization.
 */
package com.fenrivia.crawler.general.page;

import com.fenrivia.crawler.general.classes.LinkDesc;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 分析网页 DOM：正文块、链接列表块、文本行数与链接数，供 PageTypeFinder 判断页面类型
 */
public class TypeExtractor {

	/** 容纳正文或列表的块元素 */
	private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
			"BODY", "DIV", "TABLE", "TBODY", "TR", "TD", "UL", "OL", "LI", "DL",
			"ARTICLE", "SECTION", "CENTER", "FORM"));
	/** 正文至少的字数 */
	private static final int MIN_BODY = 200;
	/** 标题链接至少的字数 */
	private static final int MIN_TITLE = 5;

	/**
	 * The BODY element, or the document itself when there is none; walking starts here.
	 */
	public Node mBodyNode;
	/**
	 * The block with the most own non-link text, needing at least MIN_BODY characters with link
	 * text at most a quarter of that; null when no block qualifies.
	 */
	public Node bodyNode;
	/**
	 * The block with the most title links within two levels below it, needing at least MIN_TITLE
	 * of them; null otherwise.
	 */
	public Node listNode;
	/**
	 * Count of non-blank text nodes outside script and style.
	 */
	public int lineCount;
	/**
	 * Count of A elements with href outside script and style.
	 */
	public int linkCount;
	public boolean hasImg;

	/**
	 * Scores of the current bodyNode and listNode. A later block must beat them strictly. Because
	 * blocks are scored after their children, an inner block keeps its place over an ancestor with
	 * an equal score.
	 */
	private int bodyText;
	private int listLinks;

	public void extractContent(Node doc) {
		mBodyNode = find(doc, "BODY");
		if (mBodyNode == null)
			mBodyNode = doc;
		lineCount = 0;
		linkCount = 0;
		bodyText = 0;
		listLinks = 0;
		bodyNode = null;
		listNode = null;
		walk(mBodyNode);
		// Looks under bodyNode, or under BODY when no body block was found.
		hasImg = find(bodyNode != null ? bodyNode : mBodyNode, "IMG") != null;
	}

	private void walk(Node node) {
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.TEXT_NODE) {
				if (c.getNodeValue().trim().length() > 0)
					lineCount++;
			} else if (c.getNodeType() == Node.ELEMENT_NODE && !skipped(c)) {
				if (isLink(c))
					linkCount++;
				walk(c);
			}
		}
		// Reached after the children have been walked, so the children's scores are already in.
		if (node.getNodeType() != Node.ELEMENT_NODE || !BLOCKS.contains(name(node)))
			return;
		int[] own = new int[2];
		ownText(node, own, false);
		// For example, 300 characters with 60 inside links qualifies (60×4 = 240 ≤ 300); with 80
		// inside links it does not (320 > 300).
		if (own[0] > bodyText && own[0] >= MIN_BODY && own[1] * 4 <= own[0]) {
			bodyText = own[0];
			bodyNode = node;
		}
		// Depth 2 reaches children and grandchildren, so a UL whose LI items each hold one A
		// counts every A.
		int links = titleLinks(node, 2);
		if (links > listLinks && links >= MIN_TITLE) {
			listLinks = links;
			listNode = node;
		}
	}

	/** 块自身（不含下层块）的字数：own[0] 链接外，own[1] 链接内 */
	private void ownText(Node node, int[] own, boolean inLink) {
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.TEXT_NODE) {
				// Whitespace and no-break spaces are not counted.
				own[inLink ? 1 : 0] += c.getNodeValue().replaceAll("\\s|\u00a0", "").length();
			} else if (c.getNodeType() == Node.ELEMENT_NODE && !skipped(c)
					&& !BLOCKS.contains(name(c))) {
				// Once inside an A, every inline descendant stays in link mode.
				ownText(c, own, inLink || name(c).equals("A"));
			}
		}
	}

	/** depth 层以内的标题链接数 */
	private int titleLinks(Node node, int depth) {
		int n = 0;
		// Depth is part of the loop condition, so at 0 no child is visited and the result is 0.
		for (Node c = node.getFirstChild(); c != null && depth > 0; c = c.getNextSibling()) {
			if (c.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// A link with text that is too short is descended into instead of counted.
			if (isLink(c) && getWords(c).trim().length() >= MIN_TITLE)
				n++;
			else
				n += titleLinks(c, depth - 1);
		}
		return n;
	}

	/**
	 * 标题链接（链接文字不少于5个字）
	 */
	public void getDetailLinks(Node node, List<LinkDesc> list) {
		if (node == null)
			return;
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() != Node.ELEMENT_NODE || skipped(c))
				continue;
			String title = getWords(c).trim();
			// A qualifying link is taken whole and not descended into. Other elements, including
			// short links, are searched recursively. href is stored as written, not resolved.
			if (isLink(c) && title.length() >= MIN_TITLE) {
				LinkDesc ld = new LinkDesc();
				ld.title = title;
				ld.url = ((Element) c).getAttribute("href");
				list.add(ld);
			} else {
				getDetailLinks(c, list);
			}
		}
	}

	/** 链接外的文字 */
	public String getTextWords(Node node) {
		StringBuffer sb = new StringBuffer();
		words(node, sb, 0);
		return sb.toString();
	}

	/** 链接内的文字 */
	public String getLinkWords(Node node) {
		StringBuffer sb = new StringBuffer();
		words(node, sb, 1);
		return sb.toString();
	}

	/** 全部文字（脚本、样式除外） */
	public static String getWords(Node node) {
		StringBuffer sb = new StringBuffer();
		words(node, sb, 2);
		return sb.toString();
	}

	/**
	 * mode 0：链接外；1：链接内；2：全部
	 */
	private static void words(Node node, StringBuffer sb, int mode) {
		if (node == null)
			return;
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.TEXT_NODE) {
				if (mode != 1)
					sb.append(c.getNodeValue());
			} else if (c.getNodeType() == Node.ELEMENT_NODE && !skipped(c)) {
				// Inside an A everything is gathered in mode 2. So mode 1 collects only text under
				// links, while mode 0 skips whole A subtrees.
				if (name(c).equals("A")) {
					if (mode == 0)
						continue;
					words(c, sb, 2);
				} else {
					words(c, sb, mode);
				}
			}
		}
	}

	private static String name(Node node) {
		return node.getNodeName().toUpperCase();
	}

	private static boolean skipped(Node node) {
		String n = name(node);
		return n.equals("SCRIPT") || n.equals("STYLE");
	}

	private static boolean isLink(Node node) {
		// Every caller passes element nodes, so the cast to Element holds.
		return name(node).equals("A") && ((Element) node).hasAttribute("href");
	}

	/**
	 * Depth-first pre-order search for the first element with the given upper-case tag, node
	 * itself included.
	 */
	private static Node find(Node node, String tag) {
		if (node == null)
			return null;
		if (node.getNodeType() == Node.ELEMENT_NODE && name(node).equals(tag))
			return node;
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			Node found = find(c, tag);
			if (found != null)
				return found;
		}
		return null;
	}
}
