/*
 * Searches Jamendo v3.0 tracks by free text, asking for at most 200 per request, and maps each
 * result to a Song. The query and page offset are formatted into the URL, and the body is fetched
 * as a string and parsed. Each result supplies its own artist fields. A null return plus the
 * inherited exceptionType signals failure, and the type is cleared at the start of each call.
 */
package com.raldazo.freemusicdownload.applicationutil;

import com.raldazo.freemusicdownload.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.ResourceAccessException;

public class JamendoApiMusicSearcher extends MusicSearcher {

	/**
	 * The query replaces %1$s and the number of songs to skip %2$s; limit=200 should stay equal to
	 * NUMBER_OF_SONGS_PER_PAGE.
	 */
	private static String SEARCH_URL = System.getProperty("jamendo.api.url", "https://api.jamendo.com") + "/v3.0/tracks/?client_id=YOUR_JAMENDO_CLIENT_ID&format=jsonpretty&prolicensing=true&search=%1$s&limit=200&offset=%2$s";
	/**
	 * If this differs from the URL's limit, page offsets skip or repeat songs. For example, page 1
	 * starts at offset 200.
	 */
	private static final int NUMBER_OF_SONGS_PER_PAGE = 200;
	

	@Override
	public List<Song> searchForSongs(String searchQuery) {
		return searchForSongs(searchQuery, 0);
	}

	@Override
	public List<Song> searchForSongs(String searchQuery, int pageNumber) {
		setExceptionType(null);
		try {
			int songsSkipCount = pageNumber * NUMBER_OF_SONGS_PER_PAGE;
			String resultString = restTemplate.getForObject(String.format(SEARCH_URL, searchQuery, songsSkipCount), String.class);

			Song curSong;
			JSONArray resultArray;

			List<Song> songs = new ArrayList<Song>();
			JSONObject songsObjects = new JSONObject(resultString);
			resultArray = songsObjects.getJSONArray("results");
			
			if(resultArray != null)
			{
				if(resultArray.length() != 0)
				{
					// Unlike the artist variant, each result is itself a track, so the artist name
					// and id are read per entry.
					for (int i = 0; i < resultArray.length(); i++) {
						curSong = new Song();
						curSong.setArtist(resultArray.getJSONObject(i).get("artist_name").toString());
						curSong.setArtist_id(resultArray.getJSONObject(i).get("artist_id").toString());
						
						curSong.setTitle(resultArray.getJSONObject(i).get("name").toString());
						curSong.setUrl(resultArray.getJSONObject(i).get("audiodownload").toString());
						curSong.setId(resultArray.getJSONObject(i).get("id").toString());
						curSong.setAlbum(resultArray.getJSONObject(i).get("album_name").toString());
						curSong.setLicenceUrl(resultArray.getJSONObject(i).get("license_ccurl").toString());
						curSong.setSourceUrl(resultArray.getJSONObject(i).get("shorturl").toString());
						curSong.setCoverUrl(resultArray.getJSONObject(i).get("album_image").toString());
						curSong.setTime(resultArray.getJSONObject(i).get("duration").toString());
						songs.add(curSong);
					}
				}
			}
								
			// An empty results array gives an empty list. Null is returned only from the catch
			// blocks.
			return songs;
		} 
		catch (ResourceAccessException ex1) {
			setExceptionType(MusicSearcherExceptionTypes.NO_INTERNET);
			return null;
		} 
		catch (JSONException ex1) {
			setExceptionType(MusicSearcherExceptionTypes.UNKNOWN);
			return null;
		}
		catch (Exception ex1) {
			setExceptionType(MusicSearcherExceptionTypes.INVALID_CHARACTER);
			return null;
		}
	}

	@Override
	public int getPageSize() {
		return NUMBER_OF_SONGS_PER_PAGE;
	}
}
