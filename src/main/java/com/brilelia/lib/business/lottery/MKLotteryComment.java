/*
 * Holds a winner's post as parsed from JSON: who posted it, for which round and code, its text and
 * the picture URLs.
 */
package com.brilelia.lib.business.lottery;

import java.util.List;

/**
 * A winner's post (晒单) of a lottery round (crowd_funding_comment_list item). image_url holds the
 * URLs of the posted pictures and may be absent.
 */
public class MKLotteryComment {
	private String mobile;
	private String issue_number;
	private String code;
	private String content;
	/**
	 * Null when the post has no pictures, so readers check it before iterating.
	 */
	private List<String> image_url;

	public String getMobile() {
		return mobile;
	}

	public String getIssue_number() {
		return issue_number;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImage_url() {
		return image_url;
	}
}
