/*
 * Plain bean for one sys_keyword row: a keyword name and the int id of its industry, which is 0
 * until set.
 */
package com.fenrivia.crawler.entity;

/**
 * 关键词（sys_keyword 的一行）
 */
public class Keywords {
	private String name;
	private int industryId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndustryId() {
		return industryId;
	}

	public void setIndustryId(int industryId) {
		this.industryId = industryId;
	}
}
