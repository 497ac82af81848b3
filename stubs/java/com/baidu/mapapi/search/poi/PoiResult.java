// Stand-in for the Baidu map SDK's PoiResult: one page of a nearby search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Lacks the SDK's error field, so a failed search reaches the listener as an empty page.
 */
public class PoiResult {

	private final int totalPoiNum;
	private final int totalPageNum;
	private final int currentPageNum;
	private final List<PoiInfo> allPoi;

	PoiResult(int totalPoiNum, int totalPageNum, int currentPageNum, List<PoiInfo> allPoi) {
		this.totalPoiNum = totalPoiNum;
		this.totalPageNum = totalPageNum;
		this.currentPageNum = currentPageNum;
		this.allPoi = allPoi;
	}

	public int getTotalPoiNum() {
		return totalPoiNum;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}

	public int getCurrentPageNum() {
		return currentPageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
