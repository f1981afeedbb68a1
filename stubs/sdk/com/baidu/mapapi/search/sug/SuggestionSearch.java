package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

// Stands in for the Baidu search SDK's SuggestionSearch: suggests the places of the place table in the
// city whose name holds the keyword.
public class SuggestionSearch {

	private OnGetSuggestionResultListener listener = null;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Place place : PlaceTable.all()) {
			// Suggests only places whose name holds the keyword as a plain substring, while the
			// real SDK asks Baidu's online service for suggestions.
			if (place.inCity(option.city) && place.name.contains(option.keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.name;
				info.city = place.city;
				info.district = place.district;
				found.add(info);
			}
		}
		if (!found.isEmpty()) {
			result.error = ERRORNO.NO_ERROR;
			result.suggestions = found;
		}
		PlaceTable.post(() -> {
			if (listener != null) {
				listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}
}
