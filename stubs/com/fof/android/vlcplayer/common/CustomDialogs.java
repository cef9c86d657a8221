// Stand-in for the VLC player library's com.fof.android.vlcplayer.common.CustomDialogs: a plain track list dialog.
package com.fof.android.vlcplayer.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import com.fof.android.vlcplayer.models.MediaTrackModel;
import java.util.ArrayList;

public class CustomDialogs {
    public interface TrackSelectListener {
        void onSelected(MediaTrackModel track, int type);
    }

    public static DialogFragment createForTrackSelector(ArrayList<MediaTrackModel> tracks, TrackSelectListener l) {
        return new TrackDialog(tracks, l);
    }

    public static class TrackDialog extends DialogFragment {
        private final ArrayList<MediaTrackModel> tracks;
        private final TrackSelectListener listener;

        public TrackDialog() { this(new ArrayList<>(), null); }

        TrackDialog(ArrayList<MediaTrackModel> tracks, TrackSelectListener l) {
            this.tracks = tracks;
            listener = l;
        }

        @Override
        public Dialog onCreateDialog(Bundle state) {
            String[] names = new String[tracks.size()];
            for (int i = 0; i < names.length; i++) names[i] = tracks.get(i).name;
            return new AlertDialog.Builder(requireContext()).setItems(names, (d, which) -> {
                MediaTrackModel t = tracks.get(which);
                if (listener != null) listener.onSelected(t, t.type);
            }).create();
        }
    }
}
