package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

// Stands in for ShareSDK's SinaWeibo platform: its name and share params.
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
