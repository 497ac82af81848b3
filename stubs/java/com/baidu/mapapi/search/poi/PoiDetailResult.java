// Stand-in for the Baidu map SDK's PoiDetailResult (this stand-in never sends detail searches).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
