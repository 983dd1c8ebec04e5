/*
 * Builds the emoji panel: it nests an EmojiconGridFragment for the emoji, forwards its backspace
 * key to the activity, and stores the system-emoji switch in shared preferences before telling any
 * registered listeners. Backspace reaches the activity found in onAttach, while the two switch
 * listeners are given through setters. input and backspace are helpers the host calls to apply a
 * chosen emoji or a delete to an EmojiconEditText.
 */
package com.prisavan.emojiUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.prisavan.R;

import emoji.Emojicon;

/**
 * The emoji panel of the chat inputs: the emoji grid, a backspace key and the "system emoji"
 * switch, whose value is kept in the "RECENT_EMOJI" preferences under "useSystemDefault".
 */
public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnEmojiconsKeyboardListener {
        void onUseSystemDefaultChanged(View view, boolean useSystemDefault);
    }

    public interface OnEmojiconsChangedListener {
        void onUseSystemDefaultChanged(View view, boolean useSystemDefault);
    }

    /**
     * Set from the attached activity in onAttach and cleared in onDetach; keyboardListener and
     * changedListener come only from their setters.
     */
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private OnEmojiconsKeyboardListener keyboardListener;
    private OnEmojiconsChangedListener changedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEmojiconBackspaceClickedListener) {
            backspaceListener = (OnEmojiconBackspaceClickedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons_panel, container, false);
        // After recreation the child fragment manager restores the grid by itself, so a new one is
        // added only when the container is empty; otherwise two grids would stack in it.
        if (getChildFragmentManager().findFragmentById(R.id.emojicons_grid_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.emojicons_grid_container, new EmojiconGridFragment())
                    .commit();
        }
        ImageView backspace = (ImageView) view.findViewById(R.id.emojicons_backspace_iv);
        backspace.setOnClickListener(v -> {
            if (backspaceListener != null) {
                backspaceListener.onEmojiconBackspaceClicked(v);
            }
        });
        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences prefs = inflater.getContext().getSharedPreferences("RECENT_EMOJI", 0);
        CheckBox systemDefault = (CheckBox) view.findViewById(R.id.emojicons_system_default_cb);
        // The saved value is applied before the change listener is attached, so restoring it
        // neither rewrites the preference nor fires the callbacks.
        systemDefault.setChecked(prefs.getBoolean("useSystemDefault", false));
        systemDefault.setOnCheckedChangeListener((button, checked) -> {
            // The value is saved before either listener runs, so a listener that reads the
            // preference already sees the new value.
            prefs.edit().putBoolean("useSystemDefault", checked).apply();
            // Both listeners get the same button and value, the keyboard listener first; either
            // may be null.
            if (keyboardListener != null) {
                keyboardListener.onUseSystemDefaultChanged(button, checked);
            }
            if (changedListener != null) {
                changedListener.onUseSystemDefaultChanged(button, checked);
            }
        });
        return view;
    }

    public void setOnEmojiconsKeyboardListener(OnEmojiconsKeyboardListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiconsChangedListener(OnEmojiconsChangedListener listener) {
        changedListener = listener;
    }

    /** Writes the emoji into the edit text at its cursor. */
    public void input(EmojiconEditText editText, Emojicon emojicon) {
        // A null field or a null emoji does nothing.
        if (editText != null && emojicon != null) {
            editText.insertEmojicon(emojicon);
        }
    }

    public void inputEmojicon(EmojiconEditText editText, Emojicon emojicon) {
        input(editText, emojicon);
    }

    /** Deletes the character before the cursor of the edit text. */
    public void backspace(EmojiconEditText editText) {
        // A null field does nothing.
        if (editText != null) {
            editText.backspace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backspaceListener = null;
    }
}
