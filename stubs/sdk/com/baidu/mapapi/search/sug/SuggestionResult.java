package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

// Stands in for the Baidu search SDK's SuggestionResult: the places suggested for a keyword.
public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key, city, district;
	}

	List<SuggestionInfo> suggestions = null;

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
