package com.abc.abcnews.data.table;

/*
 * This class is only used for dummy NewsItems that will be the headers of a list
 */
public class FakeNewsItemHeader extends NewsItem {

	private static final long serialVersionUID = 2647678137321740521L;
	public String title;
	
	/**
	 * Only the title is set; every inherited NewsItem field keeps its default.
	 */
	public FakeNewsItemHeader(String title) {
		this.title = title;
	}

}
