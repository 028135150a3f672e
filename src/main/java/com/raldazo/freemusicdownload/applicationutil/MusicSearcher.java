/*
 * Base for paged free-text song searches. Subclasses implement both searchForSongs overloads and
 * getPageSize. They signal failure by returning null and storing a MusicSearcherExceptionTypes
 * value, which callers read through getExceptionType. One RestTemplate built in the constructor
 * serves every request of an instance.
 */
package com.raldazo.freemusicdownload.applicationutil;

import com.raldazo.freemusicdownload.model.Song;

import java.util.List;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class MusicSearcher {
	protected RestTemplate restTemplate;
	/**
	 * Holds the most recent call's failure kind, or null after a success, because subclasses clear
	 * it first.
	 */
	private MusicSearcherExceptionTypes exceptionType;
		
	public MusicSearcher()
	{		
		restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());		
	}
	
	public abstract List<Song> searchForSongs(String searchQuery);
	
	public abstract List<Song> searchForSongs(String searchQuery, int pageNumber);
	
	public abstract int getPageSize();
	
	public MusicSearcherExceptionTypes getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(MusicSearcherExceptionTypes exceptionType) {
		this.exceptionType = exceptionType;
	}
}
