/*
 * Shows every emoji from Emojicon.all() in a grid and hands a tapped one to the hosting activity.
 * onAttach takes the activity as the listener when it implements OnEmojiconClickedListener, each
 * grid cell shows the emoji text at its position, and onDetach drops the listener so later taps
 * reach nobody.
 */
package com.prisavan.emojiUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisavan.R;

import emoji.Emojicon;

/** Grid of the panel's emoji; a click is passed to the activity (OnEmojiconClickedListener). */
public class EmojiconGridFragment extends Fragment {

    /**
     * Told of the emoji the user clicks. Screens implement either name: onEmojiconClicked is the
     * one called, and by default it passes the emoji on to onEmojiconSelected.
     */
    public interface OnEmojiconClickedListener {
        /**
         * A host that overrides neither method gets no effect from a tap, since this default ends
         * in the empty onEmojiconSelected.
         */
        default void onEmojiconClicked(Emojicon emojicon) {
            onEmojiconSelected(emojicon);
        }

        default void onEmojiconSelected(Emojicon emojicon) {
        }
    }

    private OnEmojiconClickedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and taps are then
        // ignored.
        if (context instanceof OnEmojiconClickedListener) {
            listener = (OnEmojiconClickedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicon_grid, container, false);
        GridView grid = (GridView) view.findViewById(R.id.emojicon_grid_gv);
        final Emojicon[] emojicons = Emojicon.all();
        // Resource id 0 is never inflated, because getView is overridden and inflates
        // item_emojicon itself.
        grid.setAdapter(new ArrayAdapter<Emojicon>(inflater.getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only new cells are inflated; the text is set every time, because a recycled cell
                // still shows the emoji of its old position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_emojicon, parent, false);
                }
                TextView icon = (TextView) convertView.findViewById(R.id.emojicon_icon_tv);
                icon.setText(emojicons[position].getEmoji());
                return convertView;
            }
        });
        grid.setOnItemClickListener((parent, v, position, id) -> {
            if (listener != null) {
                // The array captured here is the same one given to the adapter, so position
                // indexes the emoji that was drawn in the tapped cell.
                listener.onEmojiconClicked(emojicons[position]);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a tap handled after detaching does not call into the old activity.
        listener = null;
    }
}
