// Stand-in for the Sina Weibo SDK: a web page to share.
package com.sina.weibo.sdk.api;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
}
