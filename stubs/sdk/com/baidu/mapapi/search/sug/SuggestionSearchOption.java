package com.baidu.mapapi.search.sug;

// Stands in for the Baidu search SDK's SuggestionSearchOption: the keyword typed, in a city.
public class SuggestionSearchOption {

	String keyword = null;
	String city = null;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
