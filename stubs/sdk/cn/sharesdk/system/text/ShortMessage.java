package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

// Stands in for ShareSDK's ShortMessage platform: its name and share params.
public class ShortMessage {

	public static final String NAME = "ShortMessage";

	public static class ShareParams extends Platform.ShareParams {
	}
}
