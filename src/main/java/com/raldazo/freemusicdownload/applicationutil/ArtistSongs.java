/*
 * Base for fetching one artist's songs page by page. Subclasses implement both artistSongs
 * overloads and getPageSize. Callers check getExceptionType after a null return. The constructor
 * builds one RestTemplate that all requests of an instance reuse.
 */
package com.raldazo.freemusicdownload.applicationutil;

import com.raldazo.freemusicdownload.model.Song;

import java.util.List;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class ArtistSongs {
	protected RestTemplate restTemplate;
	/**
	 * Last failure kind. Subclasses reset it to null at the start of each call, so it only
	 * describes the most recent request.
	 */
	private MusicSearcherExceptionTypes exceptionType;
		
	public ArtistSongs()
	{		
		restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());		
	}
	
	public abstract List<Song> artistSongs(String artistId);
	
	public abstract List<Song> artistSongs(String artistId, int pageNumber);
	
	public abstract int getPageSize();
	
	public MusicSearcherExceptionTypes getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(MusicSearcherExceptionTypes exceptionType) {
		this.exceptionType = exceptionType;
	}
}
