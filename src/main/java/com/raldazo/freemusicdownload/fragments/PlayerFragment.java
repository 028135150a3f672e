package com.raldazo.freemusicdownload.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hugomatilla.audioplayerview.AudioPlayerView;
import com.raldazo.freemusicdownload.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends Fragment {
	private ListView songsListView;
	private AudioPlayerView player;

	public static PlayerFragment getInstance() {
		return new PlayerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.player_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		songsListView = (ListView) getActivity().findViewById(R.id.songsListView);
		player = (AudioPlayerView) getActivity().findViewById(R.id.playerView);
		songsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				player.withUrl(getSongsFolder() + parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		listSongs();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager shows this page again: songs downloaded meanwhile are listed.
		if(isVisibleToUser && songsListView != null){
			listSongs();
		}
	}

	private String getSongsFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DownloadsFragment.DOWNLOAD_FOLDER;
	}

	private void listSongs() {
		List<String> songs = new ArrayList<String>();
		String[] files = new File(getSongsFolder()).list();
		if(files != null){
			for(String file : files){
				if(file.endsWith(".mp3")){
					songs.add(file);
				}
			}
		}
		songsListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, songs));
	}
}
