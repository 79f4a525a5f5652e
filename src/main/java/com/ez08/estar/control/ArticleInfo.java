/*
 * Plain holder for one article's id, title, link, publish time, source, flag and text.
 */
package com.ez08.estar.control;

public final class ArticleInfo {
	public long id;
	public String title;
	public String url;
	public String pubTime;
	public String source;
	public int flag;
	public String text;
}
