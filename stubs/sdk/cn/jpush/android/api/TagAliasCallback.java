package cn.jpush.android.api;

import java.util.Set;

// Stands in for JPush's TagAliasCallback: told the outcome of setting alias and tags (0: set).
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
