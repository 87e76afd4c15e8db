// Stand-in for the Sina Weibo SDK: the message a share request carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
}
