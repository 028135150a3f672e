/*
 * Fetches one artist's tracks from the Jamendo v3.0 artists/tracks endpoint and maps them to Song
 * objects. artistSongs formats the artist id and a page offset into the URL, reads the body as a
 * string through the inherited RestTemplate, and parses it. Failures return null and leave a
 * failure kind in the inherited exceptionType, which is cleared at the start of every call.
 */
package com.raldazo.freemusicdownload.applicationutil;

import com.raldazo.freemusicdownload.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.ResourceAccessException;

public class JamendoApiArtistSongs extends ArtistSongs {

	/**
	 * String.format puts the artist id in place of %1$s and the number of songs to skip in place of
	 * %2$s.
	 */
	private static String SEARCH_URL = System.getProperty("jamendo.api.url", "https://api.jamendo.com") + "/v3.0/artists/tracks/?client_id=YOUR_JAMENDO_CLIENT_ID&format=jsonpretty&order=track_name_desc&id=%1$s&offset=%2$s";
	/**
	 * Drives both the offsets and getPageSize. This URL sends no limit parameter, so the server
	 * alone decides how many tracks one response holds.
	 */
	private static final int NUMBER_OF_SONGS_PER_PAGE = 200;
	
	@Override
	public List<Song> artistSongs(String artistId) {
		return artistSongs(artistId, 0);
	}

	@Override
	public List<Song> artistSongs(String artistId, int pageNumber) {
		setExceptionType(null);
		try {
			// Example: page 2 skips 2 * 200 = 400 songs.
			int songsSkipCount = pageNumber * NUMBER_OF_SONGS_PER_PAGE;			
			String resultString = restTemplate.getForObject(String.format(SEARCH_URL, artistId, songsSkipCount), String.class);

			Song curSong;
			JSONArray resultArray;

			List<Song> songs = new ArrayList<Song>();
			JSONObject songsObjects = new JSONObject(resultString);
			resultArray = songsObjects.getJSONArray("results");
			
			if(resultArray != null)
			{
				if(resultArray.length() != 0)
				{
					// The first result is the artist, holding its track list
					String artist_id = resultArray.getJSONObject(0).get("id").toString();
					String artist_name = resultArray.getJSONObject(0).get("name").toString();
					

					JSONArray tracksArray = resultArray.getJSONObject(0).getJSONArray("tracks");
					
					// The artist name and id from that result are copied onto every song.
					for (int i = 0; i < tracksArray.length(); i++) {
						curSong = new Song();
						curSong.setArtist(artist_name);
						curSong.setArtist_id(artist_id);
						
						curSong.setTitle(tracksArray.getJSONObject(i).get("name").toString());
						curSong.setUrl(tracksArray.getJSONObject(i).get("audiodownload").toString());
						curSong.setId(tracksArray.getJSONObject(i).get("id").toString());
						curSong.setAlbum(tracksArray.getJSONObject(i).get("album_name").toString());
						curSong.setLicenceUrl(tracksArray.getJSONObject(i).get("license_ccurl").toString());
						// The source URL is set to an empty string, not read from the track.
						curSong.setSourceUrl("");
						curSong.setCoverUrl(tracksArray.getJSONObject(i).get("album_image").toString());
						curSong.setTime(tracksArray.getJSONObject(i).get("duration").toString());
						songs.add(curSong);
					}
				}
			}
								
			// An empty results array yields an empty list, so a null return always means a caught
			// failure.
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
