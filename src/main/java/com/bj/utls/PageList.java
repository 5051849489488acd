/*
 * Holds one page of rows as an ArrayList, together with paging numbers and the window of page
 * links to show. The constructors that take paging values call initialize, which clamps the
 * inputs, works out pageCount by ceiling division and then computes start, end, header and footer
 * through setPageBarcodeLength. The plain setters change a single field and recompute nothing, so
 * call initialize after changing the page, size or row count.
 */
package com.bj.utls;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class PageList extends ArrayList {
	/**
	 * Width of the page-link window, 10 unless a constructor is given another.
	 */
	public int pageBarcodeLength = 10;
	public int start = 0;
	public int end = 0;
	/**
	 * Set by setPageBarcodeLength: header is true when the window starts after page 1, footer when
	 * it ends before the last page.
	 */
	public boolean header = true;
	public boolean footer = true;
	public int pageCount = 0;
	public int currentPage = 0;
	public long totalRowCount = 0;
	public int pageSize = 0;

	public PageList() {
		super();
	}

	public PageList(int initialCapacity){
		super(initialCapacity);
	}
	
	public PageList(Collection c){
		super(c);
	}
	
	/**
	 * Creates an empty list that only carries paging values.
	 */
	public PageList(int currentPage, int pageSize, long totalRowCount) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.totalRowCount = totalRowCount;
		this.initialize();
	}
	
	public PageList(Collection c,int currentPage,int pageListSize, long totalRowCount,int barcodeLength){
		super(c);
		this.pageBarcodeLength = barcodeLength;
		this.currentPage = currentPage;
		this.pageSize = pageListSize;
		this.totalRowCount = totalRowCount;
		this.initialize();
	}
	
	public PageList(Collection c,int currentPage,int pageListSize, long totalRowCount) {
		super(c);
		this.currentPage = currentPage;
		this.pageSize = pageListSize;
		this.totalRowCount = totalRowCount;
		this.initialize();
	}

	/**
	 * currentPage is raised to 1 but not lowered to pageCount. Example: 95 rows with pageSize 10
	 * give (95+10-1)/10 = 10 pages; 0 rows give one page.
	 */
	public void initialize() {
		if (this.currentPage < 1) {
			this.currentPage = 1;
		}
		if (this.pageSize < 1)
			this.pageSize = 1;
		if (this.totalRowCount < 1) {
			this.currentPage = 1;
			this.pageCount = 1;
		} else {
			this.setPageCount((int)((this.totalRowCount+pageSize-1)/pageSize));
		}
		setPageBarcodeLength(pageBarcodeLength);
	}

	public int getNextPage() {
		return currentPage >= pageCount ? pageCount : currentPage + 1;
	}

	public int getPreviousPage() {
		return currentPage <= 1 ? 1 : currentPage - 1;
	}

	/**
	 * pagesize must be positive or the division throws. Example: page 5, size 10, 0 rows gives
	 * pageCount 0, so 1 is returned.
	 */
	public static int validate(int page,int pagesize,long rowcount){
		if(page < 1)
    	 	return 1;
		int pageCount = (int)((rowcount+pagesize-1)/pagesize);
    	if(page > pageCount)return pageCount < 1 ? 1 : pageCount;
    	return page;
	}

	/**
	 * Centres a window on the current page, then shifts it to fit between 1 and pageCount. Example
	 * with length 10 and 20 pages: page 7 gives start 2, end 12 with both flags true; page 3 gives
	 * start 1, end 11, header false; page 18 gives start 10, end 20, footer false.
	 */
	public void setPageBarcodeLength(int pageBarcodeLength) {
		this.pageBarcodeLength = pageBarcodeLength;
		int _currentPage = this.getCurrentPage();
		int _pageCount = this.getPageCount();
		int center = this.pageBarcodeLength/2;
		int start = _currentPage - center;
		int end = start + this.pageBarcodeLength;
		boolean header;
		boolean footer;
		if (start <= 1) {
			start = 1;
			end = this.pageBarcodeLength + 1;
			if (end >= _pageCount)
				end = _pageCount;
		}
		if (end >= _pageCount) {
			start = _pageCount - this.pageBarcodeLength;
			end = _pageCount;
			if (start < 1)
				start = 1;
		}
		if (start > 1)
			header = true;
		else
			header = false;
		if (end >= _pageCount)
			footer = false;
		else
			footer = true;

		this.header = header;
		this.footer = footer;
		this.start = start;
		this.end = end;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPagesize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalRowCount(long totalRowCount) {
		this.totalRowCount = totalRowCount;
	}

	public long getTotalRowCount() {
		return this.totalRowCount;
	}

	public boolean getHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean getFooter() {
		return footer;
	}

	public void setFooter(boolean footer) {
		this.footer = footer;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
