/*
 * Backs a list of provinces with one row per item and a letter heading on the first row of each
 * letter group. The list must already be sorted so that each letter's items sit together, for
 * example with PinyinComparator. getView asks getPositionForSection whether its row is the first
 * with its letter. Sections are identified by the letter's character code, and the same lookup
 * finds the first row of a given letter.
 */
package com.prisavan.utils.SizeBar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prisavan.R;

import java.util.List;

/** 按拼音首字母分组的省份列表：每组第一行显示字母标题 */
public class ProvinceAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    /**
     * Kept by reference, not copied; changes to it appear after notifyDataSetChanged.
     */
    private final List<ProvinceItem> provinces;

    public ProvinceAdapter(Context context, List<ProvinceItem> provinces) {
        this.context = context;
        this.provinces = provinces;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public ProvinceItem getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_province, parent, false);
        }
        TextView letterText = (TextView) convertView.findViewById(R.id.province_letter_tv);
        TextView nameText = (TextView) convertView.findViewById(R.id.province_name_tv);
        ProvinceItem item = provinces.get(position);
        String letter = item.getSortLetter();
        // A row gets the heading only if it is the first row found for its letter; a null letter
        // never gets one.
        if (letter != null && position == getPositionForSection(letter.charAt(0))) {
            letterText.setVisibility(View.VISIBLE);
            letterText.setText(letter);
        } else {
            letterText.setVisibility(View.GONE);
        }
        nameText.setText(item.getName());
        return convertView;
    }

    /** 字母 section 第一次出现的位置，没有则 -1 */
    @Override
    public int getPositionForSection(int section) {
        // Scans linearly from the top on every call, so each drawn row costs up to one pass over
        // the list; the stored letter is upper-cased before the comparison.
        for (int i = 0; i < provinces.size(); i++) {
            String letter = provinces.get(i).getSortLetter();
            if (letter != null && letter.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letter = provinces.get(position).getSortLetter();
        // Returns the character code of the first letter, e.g. 66 for "B", matching the section
        // values used above.
        return letter == null ? -1 : letter.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
