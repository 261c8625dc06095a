// Stands in for AMap's PoiSearch: finds the stand-in places whose name or address holds a keyword
// ("a|b" = any), within the bound when one is set, one page at a time, answering on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword;
		private int pageNum = 1, pageSize = 20;

		/**
		 * Category and city are ignored in this stub, while AMap narrows the search by them.
		 */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
			this.center = center;
			radius = radiusInMeters;
			this.distanceSort = distanceSort;
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		main.post(() -> {
			List<PoiItem> found = new ArrayList<>();
			for (PoiItem p : PoiItem.places()) {
				if (matches(p) && (bound == null || p.distanceTo(bound.center) <= bound.radius)) found.add(p);
			}
			if (bound != null && bound.distanceSort) found.sort(Comparator.comparingDouble(p -> p.distanceTo(bound.center)));
			int from = Math.min(found.size(), (query.pageNum - 1) * query.pageSize);
			ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
			// The stub always answers with 1000, AMap's success code. The real service can answer
			// with an error code, for example on a network failure.
			if (listener != null) listener.onPoiSearched(new PoiResult(query, page, (found.size() + query.pageSize - 1) / query.pageSize), 1000);
		});
	}

	private boolean matches(PoiItem p) {
		// Matching is a plain substring test on the name and the address, not AMap's server-side
		// search.
		for (String word : query.keyword.split("\\|")) {
			if (p.toString().contains(word) || p.getSnippet().contains(word)) return true;
		}
		return false;
	}
}
