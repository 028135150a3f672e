/*
 * Lets the user search a music catalogue, page through the results, preview a track in a dialog
 * and download it to external storage. A query goes from the search button through searchForSongs
 * to AsyncSearch, whose songs are appended to the searchResult cache and shown through
 * setResultList and ArrayAdapterWithImageAndText. The page buttons either slice that cache by the
 * searcher's page size or fetch the next page. Picking a song opens a dialog whose artist link
 * runs AsyncArtistTracks and whose download button runs AsyncDownload. The listeners and tasks
 * share pageNumber, searchResult and the progress flags, and the download's background thread
 * reads isCanceledDownload and downloadInProgress. Because the instance is retained,
 * onActivityCreated rebuilds the list and progress views from those fields.
 */
package com.raldazo.freemusicdownload.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hugomatilla.audioplayerview.AudioPlayerView;
import com.raldazo.freemusicdownload.R;
import com.raldazo.freemusicdownload.applicationutil.ArtistSongs;
import com.raldazo.freemusicdownload.applicationutil.JamendoApiArtistSongs;
import com.raldazo.freemusicdownload.applicationutil.JamendoApiMusicSearcher;
import com.raldazo.freemusicdownload.applicationutil.MusicSearcher;
import com.raldazo.freemusicdownload.applicationutil.MusicSearcherExceptionTypes;
import com.raldazo.freemusicdownload.model.Song;
import com.raldazo.freemusicdownload.model.SongAd;
import com.raldazo.freemusicdownload.utilities.ToastUtils;
import com.raldazo.freemusicdownload.utilities.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class DownloadsFragment extends Fragment {
	/**
	 * Appended to the external storage root. It needs both slashes because a file path is built as
	 * directory + filename + ".mp3".
	 */
	public static final String DOWNLOAD_FOLDER = "/Music MP3 Download/";
	private static final String ZERO_PERCENT = "0%";
	private static final String JAMENDO_COMMERCIAL_URL = "https://licensing.jamendo.com/track/%1$s/?utm_source=Tovrin&utm_medium=API&utm_term=Licensing%20Button&utm_campaign=Tovrin";
	private Utilities utils = new Utilities();
	private static String savedFilesDirectory;
	/**
	 * Cache of every song fetched for the current query, in order. Page p covers indices
	 * p*pageSize up to, but not including, (p+1)*pageSize.
	 */
	private List<Song> searchResult = new ArrayList<Song>();
	/**
	 * Set on the UI thread by the cancel icon and polled by the download loop on the background
	 * thread. It is reset only when a new download actually starts.
	 */
	private boolean isCanceledDownload;
	private Activity activity;
	private int pageNumber;
	/**
	 * Normalized query of the last search. It is null until the first search, so the first
	 * comparison in the search listener always differs.
	 */
	private String searchText;
	private EditText searchField;
	private ListView resultsListView;
	private Button searchButton, nextPageButton, previousPageButton;
	/**
	 * These flags outlive view recreation, so the end of onActivityCreated can show the loading
	 * and progress views again. downloadInProgress also stops a second download from starting
	 * while one runs.
	 */
	private boolean searchInProgress, downloadInProgress;
	/**
	 * Each call passes the previous Toast to ToastUtils.showToast and keeps the Toast it returns.
	 */
	private static Toast toast;
	private ProgressBar downloadProgressBar, resultLoadingProgressBar;
	private ImageView cancelDownload;
	private TextView currentProgressPercentageTv, songSizeTv;
	private LinearLayout progressLayout;
	private RestTemplate restTemplate = new RestTemplate();
	/**
	 * Task references are kept so that onDestroy can cancel them.
	 */
	private AsyncTask<Void, Integer, List<Song>> asyncSearch;
	private AsyncTask<Song, Integer, String> asyncDownload;
	/**
	 * Kept so that the artist link and onPause can dismiss the dialog that is open.
	 */
	private AlertDialog downloadDialog;
	private static DownloadsFragment instance;
	private MusicSearcher searcher = new JamendoApiMusicSearcher();
	private ArtistSongs artistSongs = new JamendoApiArtistSongs();

	/**
	 * Formatted with the current query in setResultList to build the ad entry's link.
	 */
	private static String TONESHUB_URL = "http://app.toneshub.com/?cid=YOUR_CID&artist=%1$s";
	/**
	 * %1$s is the href and %2$s is the visible link text.
	 */
	private static String LINK_HTML_ELEMENT = "<a href=\"%1$s\">%2$s</a>";
	private int resultItemImageWidth;
	/**
	 * Returns the stored instance when there is one, otherwise a new fragment.
	 */
	public static DownloadsFragment getInstance() {
		return instance == null ? new DownloadsFragment() : instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object and its fields across activity recreation, so running tasks and cached
		// results survive. The views are looked up again in onActivityCreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.downloads_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragmentActivity(getActivity());
		savedFilesDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+DOWNLOAD_FOLDER;

		searchButton = (Button) getFragmentActivity().findViewById(R.id.searchButton);
		searchField = (EditText) getFragmentActivity().findViewById(R.id.searchField);
		resultsListView = (ListView) getFragmentActivity().findViewById(R.id.resultsListView);
		downloadProgressBar = (ProgressBar) getFragmentActivity().findViewById(R.id.downloadProgressBar);
		resultLoadingProgressBar = (ProgressBar) getFragmentActivity().findViewById(R.id.resultLoadingProgressBar);
		progressLayout = (LinearLayout) getFragmentActivity().findViewById(R.id.progressLayout);
		cancelDownload = (ImageView) getFragmentActivity().findViewById(R.id.cancelDownload);
		currentProgressPercentageTv = (TextView) getFragmentActivity().findViewById(R.id.currentProgressPercentageTv);
		songSizeTv = (TextView) getFragmentActivity().findViewById(R.id.songSizeTv);
		// The footer holding the page buttons is inflated separately and attached to the list
		// below.
		LinearLayout listFooterView = (LinearLayout) getFragmentActivity().getLayoutInflater().inflate(R.layout.result_list_footer, null);
		nextPageButton = (Button) listFooterView.findViewById(R.id.nextPageButton);
		previousPageButton = (Button) listFooterView.findViewById(R.id.previousPageButton);
		
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, "  hip   hop! " trims to "hip   hop!", collapses to "hip hop!", and
				// becomes "hip+hop+" once each run of non-word characters is replaced by "+".
				String newSearchText = searchField.getText().toString().trim().replaceAll(" +", " ").replaceAll("\\W+", "+");
				// The same query does not start a new search and keeps the page that is shown.
				if(!newSearchText.equals(searchText)){
					pageNumber = 0;
					searchText = newSearchText;
					searchResult = new ArrayList<>();
					// The cache is emptied first so the new query's results start at index 0.
					searchForSongs(searchText, pageNumber);
				}
				hideKeyboard();
			}
		});

		resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Song selectedSong = (Song)parent.getItemAtPosition(position);
				// Ad entries open their URL in a browser. ActivityNotFoundException is raised when
				// no app can handle the view intent.
				if(selectedSong instanceof SongAd){
					try{
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW,  Uri.parse(selectedSong.getUrl()));
						startActivity(launchBrowser);
					}catch(ActivityNotFoundException ex){
						toast = ToastUtils.showToast(toast, getText(R.string.err_no_browser).toString(), getFragmentActivity().getApplicationContext(), Toast.LENGTH_LONG);
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View dialogView = inflater.inflate(R.layout.download_popup_layout, null);
					
					TextView textArtist = (TextView) dialogView.findViewById(R.id.download_popup_artist);
					textArtist.setText(selectedSong.getArtist());
					
					TextView textTitle = (TextView) dialogView.findViewById(R.id.download_popup_title);
					textTitle.setText(selectedSong.getTitle());

					final AudioPlayerView dialogPlayer = (AudioPlayerView) dialogView.findViewById(R.id.dialogPlayer);
					// The dialog's player streams a preview from the same URL that would be
					// downloaded.
					dialogPlayer.withUrl(selectedSong.getUrl());
					
					TextView artistSongsLink = (TextView) dialogView.findViewById(R.id.download_popup_jamendo_link);
					artistSongsLink.setMovementMethod(LinkMovementMethod.getInstance());
					artistSongsLink.setText(Html.fromHtml(getString(R.string.jamendo_link_text)));
					
					TextView commercialLink = (TextView) dialogView.findViewById(R.id.download_popup_jamendo_commercial_link);
					// Dismissing the dialog releases the player through the dismiss listener, then
					// the artist's tracks are loaded.
					artistSongsLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							downloadDialog.dismiss();
							asyncSearch = new AsyncArtistTracks(selectedSong.getArtist_id()).execute();
						}
					});
					
					// the URL holds a literal "%20", so it is filled in without String.format
					String jamendoPurchase = JAMENDO_COMMERCIAL_URL.replace("%1$s", selectedSong.getId());
					commercialLink.setMovementMethod(LinkMovementMethod.getInstance());
					commercialLink.setText(Html.fromHtml(String.format(LINK_HTML_ELEMENT, jamendoPurchase, getString(R.string.jamendo_commercial_link_text))));
					
					builder.setView(dialogView);
					// The positive button starts the download of the selected song.
					builder.setPositiveButton(R.string.tab1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							asyncDownload = new AsyncDownload().execute(selectedSong);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					downloadDialog = builder.create();
					// The player is released whichever way the dialog closes, whether it is
					// cancelled by back or an outside tap, or dismissed by a button or onPause.
					downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if(dialogPlayer != null)
								dialogPlayer.destroy();
							
						}
					});
					downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(dialogPlayer != null)
								dialogPlayer.destroy();
							
						}
					});
					downloadDialog.show();
				}
			}
		});

		// Added before setResultList sets any adapter, which older Android versions require for
		// footers.
		resultsListView.addFooterView(listFooterView);

		nextPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNumber++;
				// With a page size of 10 and 20 cached songs, going from page 0 to page 1 shows
				// indices 10–19 from the cache. Going from page 1 to page 2 finds 20 > 20 false
				// and fetches page 2, which AsyncSearch appends to the cache.
				if(searchResult.size() > (pageNumber * searcher.getPageSize())){
					setResultList(getResultsFromNtoM(pageNumber*searcher.getPageSize(), (pageNumber+1)*(searcher.getPageSize())));
				}else{
					searchForSongs(searchText, pageNumber);
				}
			}
		});

		previousPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNumber--;
				// Going back from page 0 keeps it at 0 and disables the button. setResultList
				// enables it again on the next list shown.
				if(pageNumber < 0){
					pageNumber = 0;
					previousPageButton.setEnabled(false);
				}else{
					setResultList(getResultsFromNtoM(pageNumber*searcher.getPageSize(), (pageNumber+1)*(searcher.getPageSize())));
				}
			}
		});

		cancelDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only sets the flag. The download loop acts on it before its next write.
				isCanceledDownload = true;
			}
		});
		// After recreation of a retained instance, redisplays the page that was showing from the
		// cache.
		if(!searchResult.isEmpty()){
			setResultList(getResultsFromNtoM(pageNumber*searcher.getPageSize(), ((pageNumber+1)*searcher.getPageSize())));
		}
		if(searchInProgress){
			resultLoadingProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		if(downloadInProgress){
			progressLayout.setVisibility(LinearLayout.VISIBLE);
			downloadProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
	}
	private void playSong(String artist, String youtubeLink){
		
	}
	@Override
	public void onResume() {
		super.onResume();
		searchField.requestFocus();
		// The keyboard request runs 100 ms later. getActivity() is checked because the fragment
		// may have been detached by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(getActivity() != null){
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 100);
	}

	@Override
	public void onPause() {
		try{
			// Dismissing here also triggers the dismiss listener, which releases the preview
			// player.
			if(downloadDialog != null && downloadDialog.isShowing()){
				downloadDialog.dismiss();
				downloadDialog = null;
			}
		}catch(Exception ex){ex.printStackTrace();}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// cancel(true) also interrupts the background thread of a task that is still running.
		if(asyncSearch != null)
			asyncSearch.cancel(true);
		if(asyncDownload != null)
			asyncDownload.cancel(true);
		super.onDestroy();
	}

	private void setResultList(List<Song> result) {
		// Builds an ad entry from the current query and puts it at index 0. The adapter
		// constructor removes it again. The list passed in is changed, so it must be mutable and
		// must not be the searchResult cache itself.
		SongAd ad = new SongAd();
		ad.setArtist(searchText);
		ad.setUrl(String.format(TONESHUB_URL, searchText.replaceAll("\\W+", "+")));
		result.add(0, ad);
		resultsListView.setAdapter(new ArrayAdapterWithImageAndText(getFragmentActivity().getApplicationContext(), R.layout.list_item, result));
		// Showing any list enables both page buttons, including one disabled at page 0.
		previousPageButton.setEnabled(true);
		nextPageButton.setEnabled(true);
	}

	public void setFragmentActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getFragmentActivity() {
		return activity;
	}

	public void hideKeyboard() {
		((InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	/**
	 * An empty query only shows a toast. Otherwise the search button stays unclickable until the
	 * task's onPostExecute.
	 */
	private void searchForSongs(String searchText, int pageNumber) {
		if("".equals(searchText)){
			toast = ToastUtils.showToast(toast, getText(R.string.err_no_input).toString(), getFragmentActivity().getApplicationContext(), Toast.LENGTH_LONG);
		}else{
			searchButton.setClickable(false);
			asyncSearch = new AsyncSearch(searchText, pageNumber).execute();
		}
	}

	private void showLookupError(MusicSearcherExceptionTypes exceptionType) {
		// NO_INTERNET and INVALID_CHARACTER have their own messages. Any other type falls back to
		// err_unknown.
		int toastMessage = R.string.err_unknown;
		if(exceptionType == MusicSearcherExceptionTypes.NO_INTERNET){
			toastMessage = R.string.err_no_internet;
		}else if(exceptionType == MusicSearcherExceptionTypes.INVALID_CHARACTER){
			toastMessage = R.string.err_invalid_character;
		}
		toast = ToastUtils.showToast(toast, getText(toastMessage).toString(), getFragmentActivity().getApplicationContext(), Toast.LENGTH_LONG);
	}

	/**
	 * Returns the cached songs from index n up to, but not including, m, cut off at the cache
	 * size. For example, n=10, m=20 with 15 cached songs gives 5 songs, and n past the end gives
	 * an empty list.
	 */
	private ArrayList<Song> getResultsFromNtoM(int n, int m){
		ArrayList<Song> result = new ArrayList<Song>();
		for(int i = n; ((i < searchResult.size()) && (i < m)); i++){
			result.add(searchResult.get(i));
		}
		return result;
	}
	private class AsyncSearch extends AsyncTask<Void, Integer, List<Song>>{

		private String searchText;
		private int pageNum;
		public AsyncSearch(String searchText, int pageNum) {
			this.searchText = searchText;
			this.pageNum = pageNum;
		}
		@Override
		protected List<Song> doInBackground(Void... params) {
			// Runs on a background thread. The searcher reports failures through getExceptionType,
			// which is read in onPostExecute.
			return searcher.searchForSongs(searchText, pageNum);
		}
		
		@Override
		protected void onPreExecute() {
			searchInProgress = true;
			resultsListView.setVisibility(ListView.GONE);
			resultLoadingProgressBar.setVisibility(ProgressBar.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<Song> result) {
			searchInProgress = false;
			resultsListView.setVisibility(ListView.VISIBLE);
			resultLoadingProgressBar.setVisibility(ProgressBar.GONE);
			searchButton.setClickable(true);
			// An error toast does not stop a non-null result from being shown.
			if(searcher.getExceptionType() != null){
				showLookupError(searcher.getExceptionType());
			}
			if(result != null){
				// Appended on the assumption that the fetched page directly follows the last
				// cached one.
				searchResult.addAll(result);
				setResultList(result);
			}
			super.onPostExecute(result);
		}
	}
	private class AsyncArtistTracks extends AsyncTask<Void, Integer, List<Song>>{

		private String artistId;
		public AsyncArtistTracks(String artistId) {
			this.artistId = artistId;
		}
		@Override
		protected List<Song> doInBackground(Void... params) {
			// Fetches the artist's songs on a background thread. Errors are read back through
			// getExceptionType.
			return artistSongs.artistSongs(artistId);
		}
		
		@Override
		protected void onPreExecute() {
			searchInProgress = true;
			resultsListView.setVisibility(ListView.GONE);
			resultLoadingProgressBar.setVisibility(ProgressBar.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<Song> result) {
			searchInProgress = false;
			resultsListView.setVisibility(ListView.VISIBLE);
			resultLoadingProgressBar.setVisibility(ProgressBar.GONE);
			searchButton.setClickable(true);
			if(artistSongs.getExceptionType() != null){
				showLookupError(artistSongs.getExceptionType());
			}
			if(result != null){
				// The artist's songs replace the cached search results as page 0.
				pageNumber = 0;
				searchResult = new ArrayList<>();
				searchResult.addAll(result);
				setResultList(result);
			}
			super.onPostExecute(result);
		}
	}


	private class AsyncDownload extends AsyncTask<Song, Integer, String>{
		/**
		 * Computed once per task from the content length and shown with two decimals in each
		 * progress update.
		 */
		private float fileLengthInMb = 0;
		private DecimalFormat formatter = new DecimalFormat();
		@Override
		protected String doInBackground(Song...  song) {
			String result = null;
			try {
				// Without mounted external storage nothing is opened and only a message is
				// returned.
				if(! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					result = getString(R.string.err_no_external_storage);
				}else if(!downloadInProgress){
					downloadInProgress = true;
					URL url = new URL(song[0].getUrl());
					URLConnection connection = url.openConnection();
					connection.connect();
					int fileLength = connection.getContentLength();
					if(fileLengthInMb ==0){
						// For example, a content length of 5,242,880 bytes gives 5.0, shown as
						// "5.00mb".
						fileLengthInMb = (float)(fileLength/1024.0/1024.0);
						formatter.setMinimumFractionDigits(2);
						formatter.setMaximumFractionDigits(2);
					}
					InputStream input = new BufferedInputStream(url.openStream());
					File folder = new File(savedFilesDirectory);
					if(!folder.exists()){
						// mkdir creates only the last directory of the path.
						folder.mkdir();
					}
					// For example, artist "AC/DC" and title "Back in Black" give
					// "AC_DC-Back_in_Black".
					String filename = song[0].getArtist().replaceAll("\\W+", "_") + "-" + song[0].getTitle().replaceAll("\\W+", "_");

					if(filename.length() > 255){
						// substring(0, 250) keeps the first 250 characters.
						filename = filename.substring(0, 250);
					}
					File songFile = new File(savedFilesDirectory+filename+".mp3");
					OutputStream output = new FileOutputStream(songFile);
					byte data[] = new byte[1024];
					long total = 0;
					int count = 0;
					// Reads in 1 KB chunks. Cancellation is checked before each write, so a cancel
					// takes effect at the next chunk, and the partial file is closed and deleted.
					while ((count = input.read(data)) != -1){
						if(isCanceledDownload){
							output.close();
							input.close();
							songFile.delete();
							result = getString(R.string.download_cancelled);
							return result;
						}
						total += count;
						// For example, 524,288 of 5,242,880 bytes publishes 10. total is a long,
						// so total*100 does not overflow for large files.
						publishProgress((int)(total*100/fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					// Asks the media scanner to index the new file so it shows up in music apps.
					Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					i.setData(Uri.fromFile(songFile));
					getFragmentActivity().sendBroadcast(i);
					try{
						result = getString(R.string.download_successful);
					}catch(Exception e){
						// result stays null and no toast is shown, but the download is over, so later
						// ones are not refused as in progress
						downloadInProgress = false;
					}
				}else{
					result = getString(R.string.download_in_progress);
				}
			} catch (MalformedURLException e) {
				result = getString(R.string.err_bad_link);
			} catch(FileNotFoundException e){
				result = getString(R.string.err_bad_link);
			}catch(IOException e){
				result = getString(R.string.err_no_internet);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// If a download is already running, the views and cancel flag belong to it and are
			// left alone.
			if(!downloadInProgress){
				songSizeTv.setText("");
				currentProgressPercentageTv.setText(ZERO_PERCENT);
				isCanceledDownload = false;
				progressLayout.setVisibility(LinearLayout.VISIBLE);
				downloadProgressBar.setVisibility(ProgressBar.VISIBLE);
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The bar's range is assumed to be the default 0–100, matching the published
			// percentage.
			downloadProgressBar.setProgress(progress[0]);
			currentProgressPercentageTv.setText(progress[0].toString()+"%");
			songSizeTv.setText(formatter.format(fileLengthInMb)+"mb");
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result shows no toast and leaves the progress views unchanged.
			if(result!=null){
				// The in-progress message means another download still owns the views, so only the
				// toast is shown. Any other message ends the download and hides the progress
				// views.
				if(!result.equals(getString(R.string.download_in_progress))){
					downloadInProgress = false;
					progressLayout.setVisibility(LinearLayout.GONE);
					downloadProgressBar.setVisibility(ProgressBar.GONE);
					downloadProgressBar.setProgress(0);
				}
				toast = ToastUtils.showToast(toast, result, getFragmentActivity().getApplicationContext(), Toast.LENGTH_LONG);
				super.onPostExecute(result);
			}
		}
	}
	/**
	 * Renders each song as a row with cover art, title, album, artist, item number and duration.
	 */
	public class ArrayAdapterWithImageAndText extends ArrayAdapter<Song>{
		private List<Song> songs;
		public ArrayAdapterWithImageAndText(Context context, int textViewResourceId, List<Song> objects) {
			super(context, textViewResourceId, objects);
			// drops the ad entry placed first by setResultList
			objects.remove(0);
			songs = objects;
		}
		public View getView(int position, View convertView, ViewGroup parent){
			// A new row is inflated on every call, and convertView is not reused.
			View row = getFragmentActivity().getLayoutInflater().inflate(R.layout.list_item, parent, false);
			// Positions index the list after the ad entry was removed, which is the same list
			// given to the superclass.
			Song currentSong = songs.get(position);
			TextView title = (TextView) row.findViewById(R.id.list_item_text);
			TextView tvAlbum = (TextView) row.findViewById(R.id.tv_album);
			TextView tvArtist = (TextView) row.findViewById(R.id.tv_artist);
			TextView tvTime = (TextView) row.findViewById(R.id.tv_time);
			TextView tvItemNo = (TextView) row.findViewById(R.id.tv_item_no);
			CircleImageView civAlbumArt = (CircleImageView) row.findViewById(R.id.civAlbumArt);

			title.setText(currentSong.toString());
			tvAlbum.setText(currentSong.getAlbum());
			tvArtist.setText(currentSong.getArtist());
			// Numbers are 1-based within the page shown, not across the whole result set.
			tvItemNo.setText(String.valueOf(position + 1));
			// Picasso loads the cover image asynchronously into the round image view.
			Picasso
					.with(getActivity())
					.load(currentSong.getCoverUrl())
					.into(civAlbumArt);

			try {
				int time = Integer.parseInt(currentSong.getTime());
				// The time is in seconds and hours count as minutes. For example, 3725 shows as
				// "62:05". A null or non-numeric value makes parseInt throw NumberFormatException,
				// which hides the field.
				int mins = time/60;
				int secs = time%60;
				tvTime.setText(String.format("%02d:%02d", mins, secs));
				tvTime.setVisibility(View.VISIBLE);
			} catch (NumberFormatException ex) {
				tvTime.setVisibility(View.GONE);
			}

			return row;
		}
	}
}
