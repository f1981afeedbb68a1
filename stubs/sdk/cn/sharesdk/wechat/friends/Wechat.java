package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

// Stands in for ShareSDK's Wechat platform: its name and share params.
public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
