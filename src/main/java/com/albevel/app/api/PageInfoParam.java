/*
 * Page request for list queries; DoctorActivity sends page numbers starting at 1 with a page size
 * of 10.
 */
package com.albevel.app.api;

/**
 * 分页参数,序列化为 {"currentPage":..,"pageSize":..}
 */
public class PageInfoParam {

	private int currentPage;
	private int pageSize;

	public PageInfoParam(int currentPage, int pageSize) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}
}
