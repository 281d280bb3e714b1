/*
 * Holds one page of a paged query result together with the paging numbers. The setters for count,
 * size and start each call refresh, which fills totalPage and currentPage from them once enough
 * inputs are present, in whatever order they arrive. count, size and start read as 0 while unset.
 * totalPage and currentPage stay null until they are either derived or set.
 */
package com.elrirel.portal.data.valueobject;

import java.util.Collections;
import java.util.List;

/**
 * 分页结果
 * 
 * 
 */
public class DataPage<T>
{

	private Long count = null;
	private Integer currentPage = null;
	private List<T> list = Collections.emptyList();
	private Integer size = null;
	private Integer start = null;
	private Integer totalPage = null;

	public Long getCount()
	{
		return count == null ? 0 : count;
	}

	public Integer getCurrentPage()
	{
		return currentPage;
	}

	public List<T> getList()
	{
		return list == null ? Collections.<T> emptyList() : list;
	}

	public Integer getSize()
	{
		return size == null ? 0 : size;
	}

	public Integer getStart()
	{
		return start == null ? 0 : start;
	}

	public Integer getTotalPage()
	{
		return totalPage;
	}

	/**
	 * Fills only values that are still null, so a later change to count, size or start does not
	 * recompute them. For example, count 25 and size 10 give totalPage ceil(2.5) = 3. A zero-based
	 * start of 20 with size 10 gives currentPage ceil(21 / 10) = 3.
	 */
	public void refresh()
	{
		if (totalPage == null && count != null && size != null)
		{
			setTotalPage((int) Math.ceil(count.doubleValue() / size));
		}
		if (currentPage == null && start != null && size != null)
		{
			setCurrentPage((int) Math.ceil((start + 1) / size.doubleValue()));
		}
	}

	public void setCount(final Long count)
	{
		this.count = count;
		refresh();
	}

	public void setCurrentPage(final Integer currentPage)
	{
		this.currentPage = currentPage;
	}

	public void setList(final List<T> list)
	{
		this.list = list;
	}

	public void setSize(final Integer size)
	{
		this.size = size;
		refresh();
	}

	public void setStart(final Integer start)
	{
		this.start = start;
		refresh();
	}

	public void setTotalPage(final Integer totalPage)
	{
		this.totalPage = totalPage;
	}
}
