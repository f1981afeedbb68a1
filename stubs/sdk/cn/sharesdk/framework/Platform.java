package cn.sharesdk.framework;

import java.util.HashMap;

// Stands in for ShareSDK's Platform: a share asked of it is recorded in ShareSDK.SHARES.
public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	/** 分享的内容，键名同 SDK */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String url) {
			params.put("titleUrl", url);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String url) {
			params.put("imageUrl", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String url) {
			params.put("siteUrl", url);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int type) {
			params.put("shareType", type);
		}

		public HashMap<String, Object> toMap() {
			return params;
		}
	}

	private final String name;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sends nothing and calls no action listener, unlike the SDK; the record keeps this params
	 * object itself.
	 */
	public void share(ShareParams params) {
		ShareSDK.SHARES.add(new Object[] { name, params });
	}
}
