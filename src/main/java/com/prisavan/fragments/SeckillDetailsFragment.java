/*
 * Lists the flash-sale goods passed in the fragment arguments with CourseGoodAdapter2 and shows an
 * empty text when there are none. A tap opens CommodityDetailsActivity with the tapped good's id.
 */
package com.prisavan.fragments;

import adapter.CourseGoodAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;

import java.util.ArrayList;
import java.util.List;

/**
 * All flash sales of the find tab (argument "seckilList", a list of CourseGood); a tap opens the
 * commodity.
 */
public class SeckillDetailsFragment extends BaseFragmentNew {

    public static SeckillDetailsFragment newInstance(Bundle data) {
        SeckillDetailsFragment fragment = new SeckillDetailsFragment();
        // Always sets a Bundle as arguments, so getArguments in onCreateView never returns null.
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seckill_details, container, false);
        ListView listView = (ListView) view.findViewById(R.id.seckill_details_lv);
        listView.setEmptyView((TextView) view.findViewById(R.id.seckill_details_empty_tv));
        // The list must have been put as a Serializable under exactly this key; a missing key
        // gives null, which becomes an empty list below.
        List<CourseGood> goods = (List<CourseGood>) getArguments().getSerializable("seckilList");
        final CourseGoodAdapter2 adapter = new CourseGoodAdapter2(context, goods == null ? new ArrayList<>() : goods, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) ->
                startActivity(new Intent(context, CommodityDetailsActivity.class).putExtra("id", adapter.getItem(position).getId())));
        return view;
    }
}
